/*
 * Abstract contract an ad source implements to be configured, loaded, resumed and destroyed,
 * reporting events to an optional AdListener.
 */
package ads

/**
 * networkId is a public mutable field, while getNetworkId is abstract, so each subclass decides
 * what it returns.
 */
abstract class AdNetwork(@JvmField var networkId: String) {

    abstract fun load()

    abstract fun setListener(adListener: AdListener?)

    abstract fun getNetworkId(): String

    abstract fun setNativeAd(nativeAd: NativeHandle)

    abstract fun setAdSize(adSize: AdSize)

    abstract fun setTimeout(timeout: Int)

    abstract fun setAdUnitId(adUnitId: String)

    abstract fun setTestMode(isTestMode: Boolean)

    abstract fun destroy()
    abstract fun resume()
}
