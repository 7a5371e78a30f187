// Stand-in for the AdMob wrapper: no ad network can be had here. Consent is never given and no ad loads.
package admob

import android.app.Activity

object AdMob {
    fun consentFactory(): ConsentFactory = ConsentFactory()
}

class ConsentFactory {
    fun create(activity: Activity?): ConsentController = ConsentController()
}

class ConsentController {
    val isPersonalizedAdsEnabled = false
}
