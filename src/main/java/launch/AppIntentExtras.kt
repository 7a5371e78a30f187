package launch

import android.os.Bundle
import yo.lib.mp.model.YoModel

/**
 * The extras that the app's screens are opened with: the location they are about.
 */
object AppIntentExtras {
    const val LOCATION_ID = "locationId"

    /**
     * The selection is read on each call, so build the bundle just before it is used.
     */
    fun create(): Bundle = Bundle().apply { putString(LOCATION_ID, YoModel.locationManager.findSelectedLocationId()) }
}
