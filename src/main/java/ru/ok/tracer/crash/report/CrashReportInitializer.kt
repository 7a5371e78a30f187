/*
 * Registers CrashReport with androidx.startup; since it depends on TracerInitializer,
 * Tracer.initialize has already run before CrashReport.initialize receives the context.
 */
package ru.ok.tracer.crash.report

import android.content.Context
import crashreport.CrashReport
import androidx.startup.Initializer
import ru.ok.tracer.TracerInitializer

public class CrashReportInitializer : Initializer<CrashReport> {
    override fun create(context: Context): CrashReport {
        CrashReport.initialize(context)
        return CrashReport
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(TracerInitializer::class.java)
    }
}
