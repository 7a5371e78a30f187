// Stand-in for AdMob's rewarded video: no ad network can be had here, so no video ever loads.
package admob

class AdMobRewardedVideoOwner(adUnitId: String)
