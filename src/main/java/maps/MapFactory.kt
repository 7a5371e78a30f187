/*
 * Creates a map controller for the given activity's screen.
 */
package maps

import android.app.Activity
import mapview.MapController

interface MapFactory {
    fun createMap(activity: Activity): MapController
}
