/*
 * Once bound to the store's review provider, asks it to launch the review flow for the stored
 * info. It passes the info's bundle and this app's package name. A failure to bind is passed to
 * onError.
 */
package app.review

import android.content.Context
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.review.model.ReviewInfo

/**
 * Shows the store's review dialog for a review info that ReviewInfoRequester got.
 */
class ReviewFlowLauncher(
    context: Context,
    private val info: ReviewInfo,
    @JvmField val onSuccess: () -> Unit,
    @JvmField val onError: (RuStoreException) -> Unit,
) : ReviewProviderConnection(context) {
    /**
     * Gives the provider's callback a reference back to this launcher.
     */
    inner class Callback : ReviewFlowCallbackStub() {
        @JvmField
        val outer = this@ReviewFlowLauncher
    }

    override fun onConnected(provider: ReviewProviderService) {
        provider.launchReviewFlow(info.bundle, context.packageName, Callback())
    }

    override fun onFailure(e: RuStoreException) = onError(e)
}
