package yo.lib.mp.model.ad

import admob.AdMobRewardedVideoOwner

/**
 * A rewarded video, with an interstitial where no video loads.
 */
class RewardedVideoWithFallbackViewModel {
    companion object {
        private var owner: AdMobRewardedVideoOwner? = null

        fun requestAdOwnersToLoad() {
            // Created once; later calls keep the same owner.
            if (owner == null) owner = AdMobRewardedVideoOwner("rewarded")
        }
    }
}
