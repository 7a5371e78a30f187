/*
 * Registers Tracer with androidx.startup: LoggerInitializer runs first, then Tracer.initialize
 * gets the context and the Tracer object itself becomes the component.
 */
package ru.ok.tracer

import android.content.Context
import androidx.startup.Initializer
import ru.ok.tracer.utils.LoggerInitializer
import tracer.Tracer

public class TracerInitializer : Initializer<Tracer> {
    override fun create(context: Context): Tracer {
        Tracer.initialize(context)
        return Tracer
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(LoggerInitializer::class.java)
    }
}
