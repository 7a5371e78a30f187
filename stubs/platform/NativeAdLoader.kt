// Stand-in for the native ad loader: no ad network can be had here, so no native ad loads.
package platform

import android.app.Activity

class NativeAdLoader(activity: Activity?)
