/*
 * Binds to the store's review provider and asks it for review info, handing it a binder callback.
 * The provider answers with a raw transaction on that binder. The callback decodes the answer,
 * reports success or failure, and then unbinds the connection.
 */
package app.review

import android.content.Context
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import app.binding.ServiceBindings
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.review.model.ReviewInfo

/**
 * Asks the store's review provider for the info of one review.
 */
class ReviewInfoRequester(
    context: Context,
    private val onSuccess: (ReviewInfo) -> Unit,
    private val onError: (RuStoreException) -> Unit,
) : ReviewProviderConnection(context) {
    inner class Callback : Binder(), IInterface {
        init {
            // Registers this object under DESCRIPTOR, so the binder reports that interface name.
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        /**
         * Code 1 brings the review info, code 2 an error code and its message.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Other codes go to Binder's default handling, which covers system transactions such
            // as interface queries.
            if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags)
            // Reads the caller's interface token and throws when it isn't DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR)
            if (code == 1) {
                // A nonzero int marks a written bundle; zero leaves the info with a null bundle.
                val bundle = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null
                onSuccess(ReviewInfo(bundle))
            } else {
                val errorCode = data.readInt()
                // Without a message, the text falls back to the code: code 3 gives "error 3".
                onError(RuStoreException(data.readString() ?: "error $errorCode"))
            }
            // Either answer ends the exchange, so the service is unbound before replying.
            ServiceBindings.unbind(context, this@ReviewInfoRequester)
            reply?.writeNoException()
            return true
        }
    }

    override fun onConnected(provider: ReviewProviderService) {
        provider.requestReviewInfo(context.packageName, Callback())
    }

    override fun onFailure(e: RuStoreException) = onError(e)

    companion object {
        private const val DESCRIPTOR = "ru.vk.store.provider.review.RequestReviewInfoCallback"
    }
}
