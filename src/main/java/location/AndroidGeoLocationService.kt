package location

import android.content.Context
import yo.lib.mp.model.location.GeoLocationService

/**
 * The device's own location service, for the service ids that the app doesn't know otherwise.
 */
class AndroidGeoLocationService(val context: Context, val id: String) : GeoLocationService
