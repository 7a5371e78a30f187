// Stand-in for AdMob's interstitial ads: no ad network can be had here, so no ad ever loads.
package admob

class AdMobInterstitialOwner(adUnitId: String)
