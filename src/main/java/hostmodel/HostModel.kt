package hostmodel

import yo.lib.mp.model.YoModel

class HostModel {
    val locationManager
        get() = YoModel.locationManager
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
