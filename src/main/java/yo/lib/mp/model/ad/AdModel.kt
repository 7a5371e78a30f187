package yo.lib.mp.model.ad

import admob.AdMobInterstitialOwner
import admob.AdMobRewardedVideoOwner
import admob.ConsentController
import ads.AdNetwork
import features.BuildFeatures
import features.Store

/**
 * The app's ads: the networks, the user's consent and the ad owners.
 */
class AdModel {
    var consentController: ConsentController? = null
    var myTargetAdvertising: AdNetwork? = null
    var yandexAdvertising: AdNetwork? = null
    var rewardedVideoOwner: AdMobRewardedVideoOwner? = null
    var interstitialOwner: AdMobInterstitialOwner? = null
    var nativeSplashOwner: NativeSplashAdOwner? = null
    /**
     * False until initToUseRussianNetwork runs, whatever the build is.
     */
    var toUseRussianNetwork = false
        private set

    /**
     * The RuStore build shows the Russian networks' ads.
     */
    fun initToUseRussianNetwork() {
        // Decided afresh from the build's store each time it is called.
        toUseRussianNetwork = BuildFeatures.store == Store.RUSTORE
    }
}
