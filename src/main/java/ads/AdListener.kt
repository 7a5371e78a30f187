/*
 * Base listener for ad lifecycle events; every hook is an empty open method, so subclasses
 * override only the events they need.
 */
package ads

abstract class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
    }

    open fun onAdOpened() {
    }

    open fun onAdClosed() {
    }

    open fun onAdLeftApplication() {
    }

    open fun onAdClicked() {
    }

    open fun onAdImpression() {
    }

}
