package launch

import android.content.Context
import android.content.Intent
import yo.activity.MainActivity

/**
 * NEW_TASK is needed to start an activity from a context that isn't an activity.
 */
object AppIntents {
    /**
     * Opens the app's main screen from outside an activity.
     */
    fun createOpenIntent(context: Context): Intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
