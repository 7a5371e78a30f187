// Stand-in for the native splash ad: no ad network can be had here, so it never has an ad to show.
package yo.lib.mp.model.ad

import platform.NativeAdLoader

class NativeSplashAdOwner(loader: NativeAdLoader, adUnitId: String)
