package yo.host.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.services.Host
import base.Command

/**
 * After the device starts, the ongoing notification comes back once the host has loaded.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Ignores every other broadcast action.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // Runs once the host has loaded; if there is no controller yet, nothing happens.
        Host.startLoad(object : Command() {
            override fun run() {
                Host.ongoingNotificationController?.onBootCompleted()
            }
        })
    }
}
