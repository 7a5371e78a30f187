// Stand-in for the Google Maps view: the maps service and its renderer can't be had here, so the map shows nothing.
package yo.host.map

import android.app.Activity
import mapview.MapController

class YoGoogleMap(activity: Activity) : MapController
