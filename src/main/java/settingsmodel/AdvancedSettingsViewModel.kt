/*
 * Lists the five entries of the advanced settings screen in list order. Each entry pairs a fixed
 * key with a label that passes through Strings.translate.
 */
package settingsmodel

import locale.Strings
import nr.SettingsItem

class AdvancedSettingsViewModel : SettingsViewModel() {
    override val items = listOf(
        SettingsItem("send_report", Strings.translate("Send Report")),
        SettingsItem("advertising", Strings.translate("Advertising")),
        SettingsItem("root_domain", Strings.translate("Server")),
        SettingsItem("blocked_accounts", Strings.translate("Blocked accounts")),
        SettingsItem("banned_accounts", Strings.translate("Banned accounts")),
    )
}
