package yo.host.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.services.Host
import shared.SharedResourceController

/**
 * Keeps the weather in the status bar while no screen of the app is shown.
 */
class OngoingNotificationService : Service() {
    override fun onCreate() {
        super.onCreate()
        // isRunning follows the service's lifetime, from onCreate to onDestroy.
        isRunning = true
    }

    /**
     * Runs in the foreground with the shared controller's notification, and has the controller keep it current.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without the shared controller, the service does not ask to be restarted.
        val controller = Host.sharedResourceController ?: return START_NOT_STICKY
        startForeground(SharedResourceController.NOTIFICATION_ID, controller.buildNotification(this))
        // Repeated start commands start the controller only once.
        if (!controller.running) controller.start()
        return START_STICKY
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        var enabled = false
        var isRunning = false
            private set
    }
}
