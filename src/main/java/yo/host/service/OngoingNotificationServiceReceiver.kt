/*
 * Handles the service-start alarm: when a broadcast with the start action arrives, it is passed to
 * the ongoing notification controller as onStartServiceAlarm. The companion schedules that
 * broadcast as an exact alarm, and the controller uses it to retry a failed background start. If
 * Host has no controller, the broadcast is dropped.
 */
package yo.host.service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import rs.core.p
import app.services.Host
import system.PendingIntentFactory
import system.canScheduleExactAlarms
import system.scheduleExact

class OngoingNotificationServiceReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    p(TAG, "onReceive: $intent")
    // A null intent is ignored; any action other than the start action falls through the when and
    // does nothing.
    if (intent == null) return
    @Suppress("LocalVariableName")
    val ACTION_START = "yo.host.service.START"
    when (intent.action) {
      ACTION_START -> {
        Host.ongoingNotificationController?.onStartServiceAlarm()
      }
    }
  }

  companion object {
    /**
     * Schedule an alarm to start the service.
     * Does nothing when exact alarms cannot be scheduled.
     */
    fun scheduleAlarm(context: Context) {
      val isAlarmsReady = canScheduleExactAlarms(context)
      p(TAG, "scheduleAlarm: canScheduleExactAlarms=$isAlarmsReady")
      // When exact alarms are not available, no retry is scheduled at all.
      if (!isAlarmsReady) {
        return
      }
      val ACTION_START = "yo.host.service.START"
      val intent = Intent(context, OngoingNotificationServiceReceiver::class.java)
      intent.setPackage(context.packageName)
      intent.action = ACTION_START
      // Request code 42 with FLAG_CANCEL_CURRENT.
      val pendingIntent = PendingIntentFactory.create(context, 42, intent, PendingIntent.FLAG_CANCEL_CURRENT)
      // The alarm time is wall-clock now plus 1000 ms, so the retry is about one second away.
      scheduleExact(context, System.currentTimeMillis() + 1000, pendingIntent)
    }

    private const val TAG = "OngoingNotificationServiceReceiver"
  }
}
