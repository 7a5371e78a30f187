/*
 * Unbinds a service connection, treating one that is not bound as already done.
 */
package app.binding

import android.content.Context
import android.content.ServiceConnection

object ServiceBindings {
    @JvmStatic
    fun unbind(context: Context, connection: ServiceConnection) {
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // was not bound
        }
    }
}
