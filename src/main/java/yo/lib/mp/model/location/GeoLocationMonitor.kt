package yo.lib.mp.model.location

class GeoLocationMonitor {
    var service: GeoLocationService? = null
        private set

    fun setService(service: GeoLocationService) {
        this.service = service
    }
}
