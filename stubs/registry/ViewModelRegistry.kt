// Stand-in for the RuStore SDK's registry of store connections (the SDK is not served): it unbinds a connection once
// its answer has come.
package registry

import android.content.ServiceConnection
import app.rustore.ServiceConnectionKey

object ViewModelRegistry {
    fun unregister(key: ServiceConnectionKey, connection: ServiceConnection?) {
        if (connection != null) key.context.unbindService(connection)
    }
}
