/*
 * Checks that application start ran the tracer initializers in order, with the last one on the
 * tracer scheduler's thread. It also checks that an uncaught crash on another thread reaches the
 * crash reporter.
 */
package ru.ok.tracer

import android.os.Looper
import app.logging.TracerScheduler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import yo.app.AppTest

class TracerStartTest : AppTest() {
    @Test
    fun applicationStartRunsTheTracerInitializersInTheirOrder() {
        shadowOf(Looper.getMainLooper()).idle()
        val diskUsageDone = CountDownLatch(1)
        // A marker queued on the scheduler and awaited for up to five seconds gives the work
        // queued there earlier time to log.
        TracerScheduler.execute { diskUsageDone.countDown() }
        diskUsageDone.await(5, TimeUnit.SECONDS)

        // Keeps the name before " initialized"; for example, "DiskUsage initialized on
        // tracer-scheduler" gives "DiskUsage".
        val started = ShadowLog.getLogsForTag("Tracer").map { it.msg.substringBefore(" initialized") }
        assertEquals(listOf("Logger", "Tracer", "CrashReport", "DiskUsage"), started)
        assertEquals("DiskUsage initialized on tracer-scheduler", ShadowLog.getLogsForTag("Tracer").last().msg)

        // a crash on a thread of the app reaches the crash reporter
        val crash = IllegalStateException("crash")
        Thread { throw crash }.apply { start(); join() }
        assertTrue(CrashReport.reports.contains(crash))
    }
}
