package hostmodel

import yo.lib.mp.model.YoModel

class HostModel {
    val locationManager
        get() = YoModel.locationManager

    fun start() {
    }
}
