package runtime

import android.app.Application
import android.content.Context
import platform.ActivityProvider
import platform.Scheduler
import weather.WeatherUpdater

class AppContext(val context: Context) {
    val threadController: Scheduler = Scheduler.main()
    /**
     * One is created with each AppContext.
     */
    val weatherUpdater = WeatherUpdater()

    companion object {
        // Set only by init; reading it or context before init throws
        // UninitializedPropertyAccessException.
        lateinit var instance: AppContext
            private set

        val context: Context
            get() = instance.context

        /**
         * The name of a resource that the install lacks; screens then show the incompatible-device dialog.
         */
        var failedResource: String? = null

        fun init(application: Application) {
            // Holds the application, so its context outlives every activity.
            instance = AppContext(application)
            application.registerActivityLifecycleCallbacks(ActivityProvider)
        }
    }
}
