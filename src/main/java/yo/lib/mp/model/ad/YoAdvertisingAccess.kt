/*
 * Holds the primary and current ad networks, both null until set.
 */
package yo.lib.mp.model.ad

import ads.AdNetwork

object YoAdvertisingAccess {
    var primaryAdvertising: AdNetwork? = null
    var advertising: AdNetwork? = null
}
