package features

import android.content.pm.PackageManager
import locale.Strings
import runtime.AppContext
import yo.core.options.OptionsProvider

object BuildFeatures {
    /**
     * Defaults to PLAY_STORE. isRustoreBillingPreferred is true only once this is set to RUSTORE.
     */
    var store = Store.PLAY_STORE
    @JvmStatic
    var flavor = Flavor.FREE
        private set
    /**
     * Empty until setProcessName is called, so hasServices is false until then.
     */
    var processName = ""
        private set
    var optionsProvider: OptionsProvider? = null
        private set
    /**
     * Publicly writable; isImmersiveMode only reads it.
     */
    var immersiveMode = false

    fun setProcessName(name: String) {
        processName = name
    }

    fun setFlavor(flavor: Flavor) {
        this.flavor = flavor
    }

    fun setOptionsProvider(provider: OptionsProvider) {
        optionsProvider = provider
    }

    fun isFree(): Boolean = flavor == Flavor.FREE

    /**
     * Background services run only in the app's own process.
     */
    fun hasServices(): Boolean = processName == "androidProcess"

    fun isImmersiveMode(): Boolean = immersiveMode

    /**
     * The RuStore app, which takes the payments, is on the device.
     */
    fun isRustoreBillingAvailable(): Boolean = try {
        // Throws NameNotFoundException when the package is absent. The returned info is not used.
        AppContext.instance.context.packageManager.getPackageInfo("ru.vk.store", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isRustoreBillingPreferred(): Boolean = store == Store.RUSTORE

    /**
     * Purchases are offered only in the free flavor.
     */
    fun isPurchaseSupported(): Boolean = isFree()

    /**
     * The lifetime licence is sold on Play and RuStore.
     */
    fun isLifetimePurchaseEnabled(): Boolean = store == Store.PLAY_STORE || store == Store.RUSTORE

    fun isAlarmClockSupported(): Boolean = true

    fun isRadarSupported(): Boolean = true

    fun isShareSupported(): Boolean = true

    fun isWallpaperSupported(): Boolean = true

    fun isRateSupported(): Boolean = true

    fun isToastSuppressed(): Boolean = false

    /**
     * Compares the language code only.
     */
    fun isRussianLanguage(): Boolean = Strings.languageCode(Strings.currentLocale()) == "ru"

    /**
     * Rewarded videos can open the full version for a while; no ad network is in this build.
     */
    @JvmStatic
    fun isRewardedVideoEnabled(): Boolean = false
}
