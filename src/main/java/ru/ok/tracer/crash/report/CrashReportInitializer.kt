package ru.ok.tracer.crash.report

import android.content.Context
import crashreport.CrashReport
import startup.ComponentInitializer
import ru.ok.tracer.TracerInitializer

public class CrashReportInitializer : ComponentInitializer<CrashReport> {
    override fun initialize(context: Context): CrashReport {
        CrashReport.initialize(context)
        return CrashReport
    }

    /**
     * TracerInitializer is declared a prerequisite, so Tracer is initialized before CrashReport.
     */
    override fun dependencies(): List<Class<out ComponentInitializer<*>>> {
        return listOf(TracerInitializer::class.java)
    }
}
