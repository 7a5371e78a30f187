/*
 * Builds the two lists behind the app menu: a short list of quick actions and the main menu list.
 * rebuildMenu refills both from scratch, using app state, build features and flags, license and
 * billing status, remote config and the current location. Setting menuType triggers a rebuild.
 * Each rebuild first rebuilds the nested surprise menu, which reads isFiestaEnabled and
 * isAmelieEnabled back from this model. locationInfo must be assigned before the first rebuild,
 * and wallpaperEnabled and the two flags should be set first so the lists reflect them.
 */
package app.ui

import config.BuildFlags
import locale.Strings
import random.Randomizer
import state.AppState
import features.BuildFeatures
import location.LocationInfo
import rs.lib.mp.ui.ViewModel
import yo.core.options.AppOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.radar.YoRadar

class MenuViewModel : ViewModel() {

    /**
     * The surprise menu keeps a reference back to this model and reads its enabled flags whenever
     * rebuildMenu runs.
     */
    val surpriseMenu: SurpriseMenuViewModel = SurpriseMenuViewModel(this)
    /**
     * Every rebuild reads this for the radar lookups, so it must be set before menuType is
     * assigned or rebuildMenu is called, or the unset lateinit property throws.
     */
    lateinit var locationInfo: LocationInfo
    /**
     * Only read during a rebuild, so a change shows up only after the next rebuildMenu call.
     */
    var wallpaperEnabled: Boolean = false
    val quickItems = ArrayList<ListItem>()
    private val menuItems = ArrayList<ListItem>()

    /**
     * Menu type, 1 - normal, 2 - weather report
     */
    var menuType: Int = 1
        set(value) {
            // The setter rebuilds on every assignment, even when the value is unchanged, so
            // assigning menuType needs locationInfo to be initialized already.
            field = value
            rebuildMenu()
        }

    /**
     * Read by SurpriseMenuViewModel.buildItems, so changes to either flag take effect only on the
     * next rebuild.
     */
    var isFiestaEnabled = false
    var isAmelieEnabled = false

    override fun onDispose() {
    }

    /**
     * Both lists are cleared and refilled in a fixed order, and the order of the add calls is the
     * order in which entries appear.
     */
    fun rebuildMenu() {
        surpriseMenu.buildItems()

        quickItems.clear()
        var item = ListItem("update_weather", "refresh", Strings.translate("Update Weather"))
        quickItems.add(item)
        item = ListItem("surprises", "cake", Strings.translate("Surprises"))
        quickItems.add(item)

        if (AppState.isMainApp() && BuildFeatures.isAlarmClockSupported()) {
            item = ListItem("alarm_clock", null, Strings.translate("Alarm Clock"))
            quickItems.add(item)
        }

        menuItems.clear()
        if (AppState.isMainApp()) {
            val licenseManager = YoModel.licenseManager
            val billingModel = YoModel.billingModel

            // && binds tighter than ||, so a temporary-unlimited billing user counts as free
            // whatever the license says: isFree=false on the license but
            // isTemporaryUnlimitedUser=true still gives true here.
            val isFree = licenseManager.isFree && !licenseManager.isTemporaryUnlimitedRu
                    || billingModel.isTemporaryUnlimitedUser
            if (isFree && !licenseManager.isTemporaryUnlimitedUnableToPayRu
                && BuildFeatures.isPurchaseSupported()
                && !licenseManager.isTrial
                && !BuildFlags.isStoreShots
                && !BuildFlags.isVideoCapture
            ) {
                // A caption is picked at random on each rebuild, and tag keeps the untranslated
                // English key so the chosen variant can be identified in any language.
                val texts = arrayOf("No limits!", "Remove limitations", "Remove ads", "Get Full Version")
                val i = Randomizer.randomIndex(texts)
                val text = Strings.translate(texts[i])
                item = ListItem("buy_unlimited", 3, "yowindow_circle", text)
                item.enabled = true
                item.tag = texts[i]

                val discountPercent = YoModel.licenseManager.discountPercent
                // The sale styling applies only in sale mode for users who have not tried the
                // introductory subscription; with discountPercent 30 the hint is formatted from
                // "Sale! {0}% off" with "30".
                if (YoModel.licenseManager.isSaleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
                    item.hint = Strings.translateFormat("Sale! {0}% off", "" + discountPercent)
                    item.modifiedTime = 0xff2fa900
                    item.createdTime = 0xffffffff
                    item.selected = true
                }
                menuItems.add(item)
            }
        }

        // This condition and the next are the same test written in opposite order, so the test and
        // debug entries always appear together or not at all; their titles are fixed, untranslated
        // text.
        if (BuildFlags.isDebug || DebugOptions.isDebugMode()) {
            item = ListItem("test", null, "Test")
            item.title = "\uD83D\uDE80"
            menuItems.add(item)
        }

        if (DebugOptions.isDebugMode() || BuildFlags.isDebug) {
            item = ListItem("debug", null, "Debug")
            item.title = "\uD83C\uDF5E"
            menuItems.add(item)
        }

        if (BuildFlags.isDevBuild) {
            if (BuildFlags.isStoreShots) {
                item = ListItem("store_shots", null, Strings.translate("Store shots"))
                menuItems.add(item)
            }
            if (BuildFlags.isVideoCapture) {
                item = ListItem("video_capture", null, Strings.translate("Video capture"))
                menuItems.add(item)
            }
        }

        // When the translation of "Options" comes back unchanged, the caption falls back to
        // "Settings"; a real translation of "Options" is shown as is.
        var s = Strings.translate("Options")
        if (s == "Options") {
            s = "Settings"
        }
        item = ListItem("settings", "settings", s)
        menuItems.add(item)

        // Report Weather is listed only in menu type 2, when reporting is available, and never in
        // tester mode.
        if (menuType == 2 && AppState.isReportWeatherAvailable() && !AppState.isTesterMode()) {
            item = ListItem("report_weather", "report_weater", Strings.translate("Report Weather"))
            menuItems.add(item)
        }
        item = ListItem("weather", "cloud_queue_grey", Strings.translate("Weather"))
        menuItems.add(item)
        item = ListItem("landscape", "landscape", Strings.translate("Landscape"))
        menuItems.add(item)

        // The radar label and icon are looked up even when radar is unavailable, but the item is
        // added only if both the location and the build support radar.
        val radarAvailable = YoRadar.isRadarAvailable(locationInfo) && BuildFeatures.isRadarSupported()
        val caption = YoRadar.findRadarLabel(locationInfo)
        val icon = YoRadar.findRadarIconId(locationInfo)
        if (radarAvailable) {
            item = ListItem("radar", icon, caption)
            menuItems.add(item)
        }

        // The separator is added only together with Share, so it always sits directly above it.
        if (AppState.isMainApp() && BuildFeatures.isShareSupported()) {
            item = ListItem.createSeparator()
            menuItems.add(item)
            item = ListItem("share", "share", Strings.translate("Share"))
            menuItems.add(item)
        }

        if (wallpaperEnabled && BuildFeatures.isWallpaperSupported()) {
            item = ListItem("wallpaper", "wallpaper", Strings.translate("Set As Wallpaper"))
            menuItems.add(item)
        }

        if (AppState.isMainApp() && BuildFeatures.isRateSupported()) {
            // The rate entry shows while the user has not rated yet, and again once a rate
            // reminder is due after rating.
            if (AppOptions.isRateReminderDue() || !AppOptions.isRated()) {
                val text = Strings.translate("Rate YoWindow")
                item = ListItem("rate", "heart", text)
                menuItems.add(item)
            }
        }

        // Exactly one "help" entry is always added; tester mode changes only its caption and icon.
        if (AppState.isTesterMode()) {
            item = ListItem("help", "send", Strings.translate("Report issue"))
            menuItems.add(item)
        }
        else {
            item = ListItem("help", "ambulance", Strings.translate("Problem?"))
            menuItems.add(item)
        }

        // A remote notification entry is added only for non-empty text. Text marked as an ad is
        // suppressed for non-free licenses; otherwise the item type is 3 for ads and 0 for other
        // notices, and the remote text is passed through translation.
        val overflowNotificationText = YoModel.remoteConfig.getString("overflow_notification_text")
        if ("" != overflowNotificationText && overflowNotificationText != null) {
            val isAd = !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad")
            if (isAd && !YoModel.licenseManager.isFree) {
                // paid flavor and notification is ad
                // yes, actually this condition could be simplified
            } else {
                val overflowNotificationType = if (isAd) 3 else 0
                item = ListItem("notification", overflowNotificationType, "yowindow_square", Strings.translate(overflowNotificationText))
                menuItems.add(item)
            }
        }
    }

    /**
     * Returns the backing list itself behind a read-only type, so a held reference reflects later
     * rebuilds.
     */
    val items: List<ListItem>
        get() = menuItems

    companion object
}
