/*
 * Offers the user a home-screen shortcut that opens RadarActivity. requestRadarShortcut resolves
 * the current location, maps it to LocationInfo and stops when radar is not available there.
 * Otherwise pinRadarShortcut builds the shortcut's label, icon and intent from that location and
 * asks the launcher to pin it.
 */
package app.services

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import launch.AppIntentExtras
import location.LocationInfo
import location.LocationInfoMapper
import runtime.AppContext
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.radar.YoRadar
import yo.lib.mp.model.ui.AndroidImages
import yo.radar.RadarActivity

class RadarShortcutHelper {

    private fun pinRadarShortcut(locationInfo: LocationInfo) {
        val context: Context = AppContext.instance.context
        // The id is fixed, so every request is built with the same shortcut id.
        val shortcutId = "radar"
        val title = YoRadar.findRadarLabel(locationInfo)
        val iconId = YoRadar.findRadarIconId(locationInfo)
        val iconResId = AndroidImages.get(iconId)

        val intent = Intent(context, RadarActivity::class.java)
        intent.action = Intent.ACTION_VIEW

        // pass also intent extras
        intent.putExtras(AppIntentExtras.create())
        // CLEAR_TOP is added to the existing flags, so if RadarActivity is already in the task,
        // the activities above it are cleared.
        intent.setFlags(intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP)


        val pinShortcutInfo = ShortcutInfoCompat.Builder(context, shortcutId)
            .setShortLabel(title)
            .setIcon(IconCompat.createWithResource(context, iconResId))
            .setIntent(intent)
            .build()

        // An IllegalStateException from the pin request is caught, and the method returns without
        // a shortcut. The null argument means no callback is asked for on success.
        try {
            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, null)
        } catch (error: IllegalStateException) {
            // the shortcut is simply not created
        }
    }

    fun requestRadarShortcut() {
        val locationInfo: LocationInfo = LocationInfoMapper.fromLocation(YoModel.locationManager.resolveCurrentLocation())
        if (!YoRadar.isRadarAvailable(locationInfo)) {
            return
        }
        pinRadarShortcut(locationInfo)
    }


}
