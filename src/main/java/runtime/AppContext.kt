package runtime

import android.app.Application
import android.content.Context
import platform.ActivityProvider

class AppContext(val context: Context) {
    companion object {
        lateinit var instance: AppContext
            private set

        /**
         * The name of a resource that the install lacks; screens then show the incompatible-device dialog.
         */
        var failedResource: String? = null

        fun init(application: Application) {
            instance = AppContext(application)
            application.registerActivityLifecycleCallbacks(ActivityProvider)
        }
    }
}
