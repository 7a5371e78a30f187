/*
 * Builds the main settings list once, on the first read of items, from the license, billing, build
 * features and debug mode. Each row's visibility is fixed at that moment and does not follow later
 * changes. The sound row is backed by an observable volume in whole percent, which writes back to
 * the options on every change.
 */
package mr

import features.BuildFeatures
import kotlinx.serialization.json.JsonPrimitive
import locale.Strings
import nr.SettingsItem
import nr.SoundItem
import rs.core.event.ObservableValue
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.SoundOptions

class SettingsViewModel : BaseSettingsViewModel() {
    var onSubscriptionClick: (() -> Unit)? = null

    override val items: List<SettingsItem> by lazy { buildItems() }

    private fun buildItems(): List<SettingsItem> {
        val license = YoModel.licenseManager
        // The stored volume runs from 0 to 1 and is shown from 0 to 100. For example, 0.37 shows
        // as 37, and moving to 50 stores 0.5 under soundVolume and then calls apply.
        val sound = ObservableValue(Math.round(SoundOptions.volume * 100))
        sound.addListener {
            YoModel.options.root["soundVolume"] = JsonPrimitive(it / 100f)
            YoModel.options.apply()
        }
        // Both Get Full Version rows need a free license and split on isPurchaseSupported, so a
        // free user sees exactly one of them. download_new_version is always hidden.
        return listOf(
            item("subscription", "Get Full Version", license.isFree && BuildFeatures.isPurchaseSupported()),
            item("subscription_for_people", "Full Version", license.isTemporaryUnlimitedRu),
            item("subscription_settings", "Subscription", !license.isFree && YoModel.billingModel.purchase != null),
            item("get_full_version", "Get Full Version", license.isFree && !BuildFeatures.isPurchaseSupported()),
            item("download_new_version", "Download new version", false),
            item("weather", "Weather", true),
            item("notification", "Notifications", true),
            item("widgets", "Widgets", true),
            item("wallpaper", "Wallpaper", BuildFeatures.isWallpaperSupported()),
            item("alarm_clock", "Alarm Clock", BuildFeatures.isAlarmClockSupported()),
            SoundItem("sound", Strings.translate("Sound"), sound),
            item("units", "Units", true),
            item("advanced", "Advanced", true),
            item("debug", "Debug", DebugOptions.isDebugMode()),
            item("rate", "Rate YoWindow", BuildFeatures.isRateSupported()),
            item("about", "About", true),
        )
    }

    /**
     * Only the title is translated. The key stays as given.
     */
    private fun item(key: String, title: String, visible: Boolean): SettingsItem {
        val item = SettingsItem(key, Strings.translate(title))
        item.isVisible = visible
        return item
    }
}
