/*
 * Registers DiskUsage with androidx.startup after TracerInitializer, handing DiskUsage.initialize
 * to TracerScheduler.postToMainThread instead of calling it directly.
 */
package ru.ok.tracer.disk.usage

import android.content.Context
import app.logging.TracerScheduler
import diskusage.DiskUsage
import androidx.startup.Initializer
import ru.ok.tracer.TracerInitializer

public class DiskUsageInitializer : Initializer<DiskUsage> {
    override fun create(context: Context): DiskUsage {
        TracerScheduler.postToMainThread {
            DiskUsage.initialize(context)
        }
        // The DiskUsage object is returned right after posting, without waiting for the posted
        // initialization.
        return DiskUsage
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(TracerInitializer::class.java)
    }
}
