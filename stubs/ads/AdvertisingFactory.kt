// Stand-in for the ad networks (AdMob, myTarget, Yandex): none can be had here. Each network fails every load.
package ads

class AdvertisingFactory {
    fun create(networkId: String): AdNetwork = UnavailableNetwork(networkId)

    fun createPrimary(): AdNetwork = UnavailableNetwork("admob")

    private class UnavailableNetwork(networkId: String) : AdNetwork(networkId) {
        private var listener: AdListener? = null

        override fun load() {
            listener?.onAdFailedToLoad(3, "no ad network in this build")
        }

        override fun setListener(adListener: AdListener?) {
            listener = adListener
        }

        override fun getNetworkId(): String = networkId

        override fun setNativeAd(nativeAd: NativeHandle) = Unit

        override fun setAdSize(adSize: AdSize) = Unit

        override fun setTimeout(timeout: Int) = Unit

        override fun setAdUnitId(adUnitId: String) = Unit

        override fun setTestMode(isTestMode: Boolean) = Unit

        override fun destroy() = Unit

        override fun resume() = Unit
    }
}
