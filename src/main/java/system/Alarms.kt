/*
 * Checks whether exact alarms are allowed, and schedules them.
 */
package system

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Before Android 12, exact alarms need no special permission, so this returns true.
 */
fun canScheduleExactAlarms(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()

/**
 * time is wall-clock milliseconds; the alarm wakes the device and also fires while it is idle.
 */
fun scheduleExact(context: Context, time: Long, intent: PendingIntent) {
    (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
}
