/*
 * Builds the surprise entries for the selected location's landscape. Entries from the landscape
 * manifest come first, then a fixed football entry, then the entries switched on by the owning
 * MenuViewModel's flags, then ad entries for free users of the main app. buildItems clears and
 * refills items on each call and is run from MenuViewModel.rebuildMenu, so flag changes appear
 * only after a menu rebuild. It throws when no location is selected or the landscape info is
 * missing.
 */
package app.ui

import config.BuildFlags
import locale.Strings
import state.AppState
import features.BuildFeatures
import features.Store
import rs.lib.mp.ui.ViewModel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.util.Locale

/**
 * The alias lets entries be written as surprise items while they stay plain ListItem objects, the
 * same type the main menu uses.
 */
typealias SurpriseMenuItem = ListItem

class SurpriseMenuViewModel(private val menu: MenuViewModel) : ViewModel() {

    override fun onDispose() {

    }

    /**
     * Cleared at the start of every buildItems and refilled in display order.
     */
    val items: MutableList<ListItem> = mutableListOf()

    fun buildItems() {
        items.clear()
        // checkNotNull throws IllegalStateException when no location is selected, and missing
        // landscape info throws as well; because clear already ran, items stays empty in both
        // cases.
        val locationId = checkNotNull(YoModel.locationManager.findSelectedLocationId())
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
        val landscapeInfo: LandscapeInfo = LandscapeInfoCollection.getOrNull(landscapeId) ?:
                        throw IllegalStateException("Landscape info not found for $landscapeId")
        // Manifest entries keep the manifest order, copying each id and emoji and translating the
        // label; a landscape without a manifest or surprise menu adds none.
        if (landscapeInfo.hasManifest) {
            val sml = landscapeInfo.manifest.surpriseMenuUi
            val children = sml?.children
            if (children != null) {
                for (manifestItem in children) {
                    val item = SurpriseMenuItem(manifestItem.id, null, Strings.translate(manifestItem.label)).apply {
                        this.title = manifestItem.emoji
                    }
                    items.add(item)
                }
            }
        }
        val football = SurpriseMenuItem("football", null, Strings.translate("Football")).apply {
            this.title = "\u26BD"
        }
        items.add(football)

        // Fiesta and amelie are each optional, but when both are on, fiesta always comes first.
        if (menu.isFiestaEnabled) {
            val fiesta = SurpriseMenuItem("fiesta", null, Strings.translate("Fiesta")).apply {
                this.title = "\uD83C\uDF88"
            }
            items.add(fiesta)
        }

        if (menu.isAmelieEnabled) {
            val amelie = SurpriseMenuItem("amelie", null, Strings.translate("Amelie")).apply {
                this.title = "\u2601"
            }
            items.add(amelie)
        }

        if (AppState.isMainApp()) {
            val licenseManager = YoModel.licenseManager
            // Same gating as the main menu's buy entry, except that the temporary-unlimited checks
            // are left out and one store is excluded.
            if (licenseManager.isFree
                && BuildFeatures.isPurchaseSupported()
                && !licenseManager.isTrial
                && BuildFeatures.store != Store.HUAWEI
                && !BuildFlags.isStoreShots
                && !BuildFlags.isVideoCapture) {

                // The language code is lowercased with Locale.ROOT so the match does not depend on
                // the default locale; "ru" gets its own fixed caption, all other languages share
                // one, and both get a translated "Ad" suffix.
                val language = checkNotNull(Strings.getLocale())
                val locale = Strings.getLanguageCode(language).lowercase(Locale.ROOT)
                val alternative = when (locale) {
                    "ru" -> "\u0421\u043d\u043e\u0443 \u0413\u043b\u043e\u0431\u0443\u0441"
                    else -> "Snow Globus"
                }
                val snowGlobusCaption: String = alternative + " - " + Strings.translate("Ad")
                val item = SurpriseMenuItem("snow_globus", null, snowGlobusCaption).apply {
                    this.title = "\uD83C\uDF84"
                }
                items.add(item)
                // The second ad entry appears only when the remote config flag is true, and always
                // after the first ad entry.
                if (YoModel.remoteConfig.getBoolean("fillwords_show_menu_item")) {
                    val fillwordsCaption: String = "\u0418\u0433\u0440\u0430 \u0432 \u0441\u043b\u043e\u0432\u0430" + " - " + Strings.translate("Ad")
                    val item = SurpriseMenuItem("fillwords", null, fillwordsCaption).apply {
                        this.caption = "fillwords"
                        this.enabled = true
                    }
                    items.add(item)
                }
            }
        }
    }

    companion object
}
