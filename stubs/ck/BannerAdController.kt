// Stand-in for the banner ads of the organizer's banner row: the ad networks are not here, so no banner ever loads.
package ck

class BannerAdController(val isPersonalized: Boolean) {
    var placement: String? = null
    var testMode = false

    fun stop() {}

    fun dispose() {}
}
