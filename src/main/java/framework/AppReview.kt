package framework

import android.app.Activity

/**
 * The in-app review prompt; each implementation decides how the dialog is shown.
 */
interface AppReview {
    /**
     * Asks the store to show its review dialog; onError runs when it can't.
     */
    fun launchReview(activity: Activity, onError: () -> Unit)
}
