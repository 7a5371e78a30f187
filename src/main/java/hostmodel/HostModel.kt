/*
 * Gathers the location manager, location settings built on it and a landscape repository;
 * locationInfo returns the same settings object.
 */
package hostmodel

import location.LocationSettings
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeRepository

class HostModel {
    val locationManager
        get() = YoModel.locationManager
    val locationSettings = LocationSettings(YoModel.locationManager)
    val landscapeRepository = LandscapeRepository()
    val locationInfo
        get() = locationSettings

    fun start() {
    }
}
