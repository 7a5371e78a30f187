// Stand-in for the RuStore SDK's key of a store connection (the SDK is not served): the context it was bound from.
package app.rustore

import android.content.Context

class ServiceConnectionKey(val context: Context) {
    companion object {
        fun of(key: ServiceConnectionKey): ServiceConnectionKey = key
    }
}
