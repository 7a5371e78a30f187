/*
 * Success counterpart of StoreExceptionCallback: it hands the store version info to the result
 * handler, then unregisters the connection held in connectionRef, so each delivered result also
 * releases its registry entry.
 */
package app.rustore

import android.content.ServiceConnection
import registry.ViewModelRegistry
import storeresult.StoreResultHandler
import kotlin.jvm.internal.Ref
import storeinfo.StoreVersionInfo

class StoreVersionCallback(
    private val handler: StoreResultHandler,
    private val connection: ServiceConnectionKey,
    private val connectionRef: Ref.ObjectRef<Any?>
) : (StoreVersionInfo) -> Unit {
    override fun invoke(storeVersionInfo: StoreVersionInfo) {
        this.handler.onVersion(storeVersionInfo)
        ViewModelRegistry.unregister(ServiceConnectionKey.of(this.connection), this.connectionRef.element as ServiceConnection?)
    }
}
