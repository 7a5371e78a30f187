// Stand-in for the OK Tracer SDK's logger start (the SDK is not served), which the tracer's own start depends on.
package ru.ok.tracer.utils

import android.content.Context
import android.util.Log
import androidx.startup.Initializer

class LoggerInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Log.i("Tracer", "Logger initialized")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
