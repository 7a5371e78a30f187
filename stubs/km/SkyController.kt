// Stand-in for the landscape renderer's sky, which is not rebuilt: it keeps the location whose sky it would show.
package km

class SkyController {
    var locationId: String? = null
        private set

    fun setLocationId(id: String) {
        locationId = id
    }
}
