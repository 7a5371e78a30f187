package yo.host.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the weather in the status bar while no screen of the app is shown.
 */
class OngoingNotificationService : Service() {
    override fun onCreate() {
        super.onCreate()
        isRunning = true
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
