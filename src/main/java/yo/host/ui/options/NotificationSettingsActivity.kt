/*
 * Shows the notification settings screen, loads stored notification options into its switches and
 * writes them back. In onStart the fragment runs bindPreferenceValues to fill the switches, then
 * updatePreferences to disable controls and show warning banners when notifications or single
 * system channels are turned off. Each click, theme change and onPause runs saveSettings, which
 * copies the switch states into NotificationSettings and applies YoModel.options. When
 * notifications are off, the banner button requests the notification permission through
 * PermissionHelper. Its callback refreshes the screen, tells the ongoing notification controller,
 * and opens the system notification settings if the request was refused.
 */
package yo.host.ui.options

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import app.services.Host
import f9.StringUtils
import fk.PermissionCallback
import util.Checks
import locale.Strings
import ki.NotificationSettings
import app.ui.BaseActivity
import oi.NotificationSettingsOpener
import rs.core.log
import tm.PermissionHelper
import wi.BasePreferenceFragment
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Hosts NotificationSettingsFragment in the content view and does no setup of its own once the
 * host is created.
 */
class NotificationSettingsActivity : BaseActivity(Host.appReadiness, android.R.id.content) {

    override fun onHostCreated(savedInstanceState: Bundle?) {
    }

    override fun createFragment(savedInstanceState: Bundle?): Fragment? {
        return NotificationSettingsFragment()
    }

    /**
     * Acts as click and change listener for its own preferences, so every user edit is routed back
     * into saveSettings.
     */
    class NotificationSettingsFragment : BasePreferenceFragment() {

        companion object {
            private const val REQUEST_CODE_POST_NOTIFICATIONS = 1
        }

        /**
         * Below Android 10 (API 29) the "theme" and "view" preferences are shown; from API 29 on
         * they are hidden.
         */
        private val isPreApi29 = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        /**
         * Maps system notification channel ids (keys) to preference keys (values); each value also
         * has a banner preference named "alert_" plus the value. For example, channel "warnings"
         * drives the "umbrella" switch and its "alert_umbrella" banner.
         */
        private val prefKeyMap = hashMapOf(
            "landscapes" to "enable_landscape_notification",
            "warnings" to "umbrella",
            "temperature_notification" to "temperature_leap",
            "alerts" to "alerts",
            "prima" to "show"
        )

        private val permissionHelper = PermissionHelper(this)

        /**
         * Runs after the POST_NOTIFICATIONS request; the screen is refreshed and the controller
         * notified before the result is checked, so both happen whether the permission was granted
         * or not.
         */
        private val permissionCallback = object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                updatePreferences()

                // Notify OngoingNotificationController about permission change
                Host.ongoingNotificationController?.onPermissionChanged()

                // An empty result array gives no answer to read, so it is treated like a refusal
                // and the user is sent to the system settings.
                if (grantResults.isEmpty()) {
                    log("onPostNotificationPermissionCallback(), grantResults are empty")
                    openAppNotificationSettings()
                    return
                }

                // Only one permission is requested, so the first entry is the only result to
                // check.
                val resultCode = grantResults[0]
                log("onPostNotificationPermissionCallback(), resultCode=$resultCode")

                // A refusal sends the user to the system notification settings so they can turn
                // notifications on there.
                if (resultCode == PackageManager.PERMISSION_DENIED) {
                    openAppNotificationSettings()
                }
            }
        }

        private fun openAppNotificationSettings() {
            NotificationSettingsOpener(requireActivity()).open()
        }

        /**
         * Copies every switch back into NotificationSettings and then commits through
         * YoModel.options.apply(). The "show" switch must exist, because the cast fails otherwise;
         * the other switches are skipped when absent, for example the status bar temperature
         * switch, which is removed on Android 8 and later. The controller is told about changes
         * right after the ongoing flag is stored, before the remaining flags are written.
         */
        private fun saveSettings() {
            // Save showOngoing setting
            val ongoingPref = findPreference<Preference>("show") as SwitchPreferenceCompat
            NotificationSettings.setShowOngoing(ongoingPref.isChecked())

            // Notify OngoingNotificationController about changes
            Host.ongoingNotificationController?.onOptionsChanged()

            // Save showOnLockScreen setting
            findPreference<SwitchPreferenceCompat>("show_on_lock_screen")?.let {
                NotificationSettings.setShowOnLockScreen(it.isChecked())
            }

            // Save alert notification settings
            findPreference<SwitchPreferenceCompat>("alerts")?.let {
                NotificationSettings.alerts.isEnabled = it.isChecked()
            }
            findPreference<SwitchPreferenceCompat>("umbrella")?.let {
                NotificationSettings.umbrella.isEnabled = it.isChecked()
            }
            findPreference<SwitchPreferenceCompat>("temperature_leap")?.let {
                NotificationSettings.temperatureLeap.isEnabled = it.isChecked()
            }
            findPreference<SwitchPreferenceCompat>("show_temperature_in_status_bar")?.let {
                NotificationSettings.temperatureInStatusBar.isEnabled = it.isChecked()
            }

            // Save showForecast setting
            findPreference<SwitchPreferenceCompat>("show_forecast")?.let {
                NotificationSettings.setShowForecast(it.isChecked())
            }

            // Save enableLandscapeNotification setting
            findPreference<SwitchPreferenceCompat>("enable_landscape_notification")?.let {
                NotificationSettings.setLandscapeNotification(it.isChecked())
            }

            // Save theme setting
            findPreference<ListPreference>("theme")?.let {
                // A theme list with no selected value leaves the stored theme as it is.
                val value = it.value ?: return@let
                NotificationSettings.theme = value
            }

            // Writes all the values set above in one step; without it the changes stay only in
            // memory.
            YoModel.options.apply()
        }


        /**
         * Matches the screen to the system notification state. If notifications are off as a
         * whole, the global banner is shown and every mapped switch and sub-option is disabled,
         * and the method returns early. Otherwise each channel is checked on its own: a switch
         * whose channel is disabled is greyed out, and its "alert_" banner opens that channel's
         * system settings.
         */
        private fun updatePreferences() {
            val context = requireActivity()
            val notificationsEnabled = Checks.notificationsEnabled(context)

            // The banner stays hidden while notifications are enabled; its text and button are set
            // only when it is shown.
            val disabledPref = findPreference<Preference>("notifications_disabled") as AlertPreference
            disabledPref.setVisible(!notificationsEnabled)
            if (!notificationsEnabled) {
                disabledPref.setText(Strings.translate("Notifications disabled"))
                disabledPref.setButtonText(Strings.format("Open {0}", Strings.translate("Notification Settings")))

                // From Android 13 (API 33) notifications need the POST_NOTIFICATIONS runtime
                // permission, so the button asks for it instead of offering to open the settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    disabledPref.setButtonText(Strings.translate("Enable notifications"))
                }

                disabledPref.clickAction = {
                    requestNotificationPermission()
                }
            }

            // Disabling the switches first means that, with notifications off, every mapped switch
            // stays greyed out once the early return below is reached.
            for (prefKey in prefKeyMap.values) {
                (findPreference<Preference>(prefKey) as Preference).isEnabled = notificationsEnabled
            }

            setSubPreferencesEnabled(notificationsEnabled)


            // With notifications off the per-channel banners are not touched here;
            // bindPreferenceValues has already hidden them in onStart.
            if (!notificationsEnabled) return

            // Checks each system channel id on its own; a channel the user disabled in system
            // settings disables only its own switch.
            for (channelKey in prefKeyMap.keys) {
                val isEnabled = Checks.channelEnabled(requireActivity(), channelKey)
                val key = checkNotNull(prefKeyMap[channelKey])
                val alertPref = findPreference<Preference>("alert_$key") as AlertPreference
                alertPref.setVisible(!isEnabled)
                if (!isEnabled) {
                    alertPref.clickAction = {
                        openChannelSettings(channelKey)
                    }
                }

                (findPreference<Preference>(key) as Preference).isEnabled = isEnabled
                // The ongoing switch also gates its sub-options, so a disabled "show" channel, or
                // the switch turned off, disables them too.
                if (key == "show") {
                    setSubPreferencesEnabled(isEnabled && (findPreference<Preference>(key) as SwitchPreferenceCompat).isChecked)
                }
            }
        }

        /**
         * Below Android 13 there is no runtime permission to ask for, so the app's system settings
         * page is opened instead and no callback runs.
         */
        private fun requestNotificationPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestPermissions(
                    REQUEST_CODE_POST_NOTIFICATIONS,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    permissionCallback
                )
            } else {
                Checks.openAppSettings(requireActivity())
            }
        }

        private fun openChannelSettings(channelId: String) {
            Checks.openChannelSettings(requireActivity(), channelId)
        }

        /**
         * Loads stored values into the switches and resets all banners to hidden. onStart calls it
         * before updatePreferences, which then shows only the banners that currently apply.
         */
        private fun bindPreferenceValues() {
            // Clear any previous alert preference state
            (findPreference<Preference>("notifications_disabled") as AlertPreference).setVisible(false)
            for (prefKey in prefKeyMap.values) {
                val pref = findPreference<Preference>("alert_$prefKey") as AlertPreference
                pref.setVisible(false)
                pref.setText(Strings.translate("Notification disabled"))
            }

            // Bind showOngoing setting
            (findPreference<Preference>("show") as SwitchPreferenceCompat).let {
                it.setChecked(NotificationSettings.isOngoingEnabled())
                it.setOnPreferenceClickListener(this)
            }

            // Bind showOnLockScreen setting
            findPreference<SwitchPreferenceCompat>("show_on_lock_screen")?.let {
                it.setChecked(NotificationSettings.isShowOnLockScreen())
                it.setOnPreferenceClickListener(this)
            }

            // Bind temperature in status bar setting
            findPreference<SwitchPreferenceCompat>("show_temperature_in_status_bar")?.let {
                it.setChecked(NotificationSettings.temperatureInStatusBar.isEnabled)
                it.setOnPreferenceClickListener(this)
            }

            // Bind showForecast setting
            findPreference<SwitchPreferenceCompat>("show_forecast")?.let {
                it.setChecked(NotificationSettings.isShowForecast())
                it.setOnPreferenceClickListener(this)
            }

            // Bind alert notification settings
            findPreference<SwitchPreferenceCompat>("alerts")?.let {
                it.setChecked(NotificationSettings.alerts.isEnabled)
                it.setOnPreferenceClickListener(this)
            }
            findPreference<SwitchPreferenceCompat>("umbrella")?.let {
                it.setChecked(NotificationSettings.umbrella.isEnabled)
                it.setOnPreferenceClickListener(this)
            }
            findPreference<SwitchPreferenceCompat>("temperature_leap")?.let {
                it.setChecked(NotificationSettings.temperatureLeap.isEnabled)
                it.setOnPreferenceClickListener(this)
            }

            // The theme list uses a change listener, not a click listener, because its value is
            // picked in a dialog; the summary shows the label of the stored value.
            findPreference<ListPreference>("theme")?.let { pref ->
                pref.value = NotificationSettings.theme
                pref.onPreferenceChangeListener = this
                pref.summary = pref.entry
            }

            findPreference<SwitchPreferenceCompat>("enable_landscape_notification")?.let {
                it.setChecked(NotificationSettings.isLandscapeEnabled())
                it.setOnPreferenceClickListener(this)
            }
        }

        private fun getThemeEntries(): Array<CharSequence> {
            return arrayOf(
                Strings.translate("Default"),
                Strings.translate("Day"),
                Strings.translate("Night")
            )
        }

        /**
         * Uses a safe call because "show_temperature_in_status_bar" is removed on Android 8 and
         * later.
         */
        private fun setSubPreferencesEnabled(enabled: Boolean) {
            for (key in arrayOf(
                "show_on_lock_screen",
                "show_forecast",
                "show_temperature_in_status_bar"
            )) {
                findPreference<Preference>(key)?.isEnabled = enabled
            }
        }

        /**
         * Sets translated entries and the stored theme as the default; the preference is visible
         * only below API 29.
         */
        private fun setupThemePreference() {
            (findPreference<Preference>("theme") as ListPreference).let { pref ->
                pref.title = Strings.translate("Theme")
                pref.setEntries(getThemeEntries())
                pref.dialogTitle = Strings.translate("Theme")
                pref.setDefaultValue(NotificationSettings.theme)
                pref.isVisible = isPreApi29
            }
        }

        /**
         * Loads the preference XML, runs a first updatePreferences pass, then sets translated
         * titles and summaries. On Android 8 and later the status bar temperature switch is
         * removed from its parent, and the "show" switch summary mentions the status bar
         * temperature instead.
         */
        override fun onCreatePrefs(savedInstanceState: Bundle?) {
            addPreferencesFromResource(R.xml.notification_settings)

            updatePreferences()

            findPreference<Preference>("root") as PreferenceScreen

            (findPreference<Preference>("show") as Preference).let {
                it.title = Strings.translate("Ongoing notification")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.summary = Strings.translate("Temperature in Status Bar")
                }
            }

            (findPreference<Preference>("show_forecast") as Preference).let {
                it.title = Strings.translate("Weather forecast")

                if (YoModel.licenseManager.isFree) {
                    it.summary = Strings.translate("Available in Full Version")
                }
            }

            (findPreference<Preference>("show_on_lock_screen") as Preference).title = Strings.translate("Show on Lock Screen")

            (findPreference<Preference>("show_temperature_in_status_bar") as Preference).let {
                it.title = Strings.translate("Temperature in Status Bar")
                it.summary = Strings.translate("Show temperature for \"Home\" location")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkNotNull(it.getParent()).removePreference(
                        it
                    )
                }
            }

            (findPreference<Preference>("warnings") as Preference).title = Strings.translate("Warnings")
            (findPreference<Preference>("alerts") as Preference).let {
                it.title = Strings.translate("Severe weather")
                it.summary = Strings.translate("Hurricane, flood, earthquake and so on")
            }
            (findPreference<Preference>("umbrella") as Preference).let {
                it.title = Strings.translate("Umbrella reminder")
                it.summary = Strings.translate("Rain warning in the morning")
            }
            (findPreference<Preference>("temperature_leap") as Preference).title = Strings.translate("Sudden warming or cooling")

            (findPreference<Preference>("enable_landscape_notification") as Preference).title = Strings.translate("New landscapes added")
            (findPreference<Preference>("view") as Preference).let {
                it.title = Strings.translate("View")
                it.isVisible = isPreApi29
            }

            setupThemePreference()
        }

        /**
         * For the theme list the new value is stored by hand and saved at once; returning true
         * accepts the change.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            if (preference is ListPreference) {
                preference.value = newValue as String
                preference.summary = preference.entry
                saveSettings()
            }
            return true
        }

        /**
         * Clicking "show" (matched without regard to case) enables or disables the sub-options to
         * match its new state; every click then saves all settings.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            if (StringUtils.equals("show", preference.key, true)) {
                setSubPreferencesEnabled((preference as SwitchPreferenceCompat).isChecked)
            }
            saveSettings()
            return true
        }

        override fun onDestroy() {
            super.onDestroy()
            permissionHelper.release()
        }

        /**
         * Saving happens before super.onPause so the changes are applied whenever the user leaves
         * the screen.
         */
        override fun onPause() {
            saveSettings()
            super.onPause()
        }

        /**
         * Runs on each return to the screen, so permission or channel changes made in system
         * settings are picked up.
         */
        override fun onStart() {
            super.onStart()
            requireActivity().title = Strings.translate("Notifications")
            bindPreferenceValues()
            updatePreferences()
        }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Request codes that PermissionHelper does not own are ignored; owned ones reach
            // permissionCallback through handleResult.
            if (!permissionHelper.handles(requestCode)) return
            permissionHelper.handleResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }
}
