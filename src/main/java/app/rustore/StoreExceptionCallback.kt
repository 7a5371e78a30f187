/*
 * Callback for a failed store request: it hands the RuStoreException to the result handler, then
 * unregisters the connection from ViewModelRegistry.
 */
package app.rustore

import android.content.ServiceConnection
import registry.ViewModelRegistry
import storeresult.StoreResultHandler
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.exception.RuStoreException

class StoreExceptionCallback(
    private val handler: StoreResultHandler,
    private val connection: ServiceConnectionKey,
    private val connectionRef: Ref.ObjectRef<Any?>
) : (RuStoreException) -> Unit {
    override fun invoke(exception: RuStoreException) {
        this.handler.onException(exception)
        // connectionRef.element is read when the callback fires rather than when it is built, so a
        // connection stored after construction is still found.
        ViewModelRegistry.unregister(
            ServiceConnectionKey.of(this.connection),
            this.connectionRef.element as ServiceConnection?
        )
    }
}
