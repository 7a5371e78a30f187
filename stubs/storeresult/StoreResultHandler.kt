// Stand-in for the RuStore SDK's receiver of the store app's answer (the SDK is not served).
package storeresult

import ru.rustore.sdk.core.exception.RuStoreException
import storeinfo.StoreVersionInfo

interface StoreResultHandler {
    fun onVersion(info: StoreVersionInfo)

    fun onException(exception: RuStoreException)
}
