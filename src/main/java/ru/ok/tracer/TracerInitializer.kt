package ru.ok.tracer

import android.content.Context
import startup.ComponentInitializer
import ru.ok.tracer.utils.LoggerInitializer
import tracer.Tracer

public class TracerInitializer : ComponentInitializer<Tracer> {
    /**
     * Returns the Tracer object itself as the initialized component.
     */
    override fun initialize(context: Context): Tracer {
        Tracer.initialize(context)
        return Tracer
    }

    /**
     * Declares LoggerInitializer as a prerequisite of this initializer.
     */
    override fun dependencies(): List<Class<out ComponentInitializer<*>>> {
        return listOf(LoggerInitializer::class.java)
    }
}
