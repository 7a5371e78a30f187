/*
 * Shows the app's main settings screen and routes each entry to a sub-screen, or closes the screen
 * with a result code for the caller. SettingsFragment builds its items through SettingsViewModel,
 * binds the sound item to a SoundPreference, and handles clicks by preference key. Sub-screens
 * opened for a result (wallpaper, advanced, weather, subscription) can report back through
 * onActivityResult, which for certain codes closes this screen with a code for its own caller.
 */
package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import app.services.Host
import ch.SubscriptionSettingsLauncher
import config.BuildFlags
import app.ui.BaseActivity
import mr.BaseSettingsViewModel
import mr.SettingsViewModel
import nr.SettingsItem
import nr.SoundItem
import subscription.SubscriptionNavigator
import wi.BaseSettingsFragment
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.wallpaper.WallpaperSettingsActivityForApp

class SettingsActivity : BaseActivity(Host.appReadiness, android.R.id.content) {

    companion object {
        private val isPremiumBuild = BuildFlags.premium
    }

    override fun onHostCreated(savedInstanceState: Bundle?) {
        // While this screen is open, the hardware volume keys change the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun createFragment(savedInstanceState: Bundle?): Fragment {
        return SettingsFragment()
    }

    class SettingsFragment : BaseSettingsFragment(R.xml.settings) {

        companion object {
            private const val ADVANCED_CODE = 1
            private const val WALLPAPER_REQUEST_CODE = 3
            private const val WEATHER_REQUEST_CODE = 4
            private const val SUBSCRIPTION_CODE = 5
        }

        /**
         * The view model is scoped to this fragment, so it outlives configuration changes; the
         * subscription click handler is attached again each time it is created.
         */
        override fun createViewModel(): BaseSettingsViewModel {
            val viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
            viewModel.onSubscriptionClick = { openSubscriptionScreen() }
            return viewModel
        }

        /**
         * Only the item with key "sound" gets custom binding; its preference must be a
         * SoundPreference, or the cast fails. The current value is copied in and later changes go
         * to onSoundChanged.
         */
        override fun onBindItem(pref: Preference, item: SettingsItem) {
            if (item is SoundItem && item.key() == "sound") {
                pref as SoundPreference
                pref.soundValue = item.property.value
                pref.setOnPreferenceChangeListener { preference, newValue ->
                    onSoundChanged(item, preference, newValue)
                }
            }
        }

        /**
         * The first block handles subscription and version actions; the second handles navigation
         * and returns false for a null or unknown key so other handlers can process it. Entries
         * such as "download_new_version" (9), "get_full_version" (1) and "rate" (10) do not
         * navigate: they finish this activity with that numeric result for the calling screen to
         * act on.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            val key = preference.key
            val activity: Activity = requireActivity()
            when (key) {
                "subscription", "subscription_for_people" -> {
                    // Both subscription keys open the same screen and await its result under
                    // SUBSCRIPTION_CODE.
                    val intent = SubscriptionNavigator.createIntent(activity, 0)
                    startActivityForResult(intent, SUBSCRIPTION_CODE)
                    return true
                }

                "subscription_settings" -> {
                    startActivity(SubscriptionSettingsLauncher.createIntent(activity))
                    return true
                }

                "download_new_version" -> {
                    activity.setResult(9)
                    activity.finish()
                    return true
                }

                "get_full_version" -> {
                    activity.setResult(1)
                    activity.finish()
                    return true
                }
            }

            if (key == null) return false
            when (key) {
                "wallpaper" -> {
                    val intent = Intent(activity, WallpaperSettingsActivityForApp::class.java)
                    intent.putExtra("inApp", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivityForResult(intent, WALLPAPER_REQUEST_CODE)
                }

                "widgets" -> {
                    startActivity(Intent(activity, WidgetSettingsActivity::class.java))
                }

                "alarm_clock" -> {
                    AlarmListActivity.open(activity)
                }

                "notification" -> {
                    val intent = Intent(activity, NotificationSettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                "weather" -> {
                    val intent = Intent(activity, WeatherSettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivityForResult(intent, WEATHER_REQUEST_CODE)
                }

                "units" -> {
                    val intent = Intent(activity, UnitsSettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                "debug" -> {
                    val intent = Intent(activity, DebugSettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                "about" -> {
                    val intent = Intent(activity, AboutActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                "advanced" -> {
                    val intent = Intent(activity, AdvancedActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivityForResult(intent, ADVANCED_CODE)
                }

                "rate" -> {
                    activity.setResult(10)
                    activity.finish()
                }

                else -> {
                    return false
                }
            }
            return true
        }

        /**
         * The new value is cast to Int and written into the item's property; returning true lets
         * the preference keep the new value.
         */
        private fun onSoundChanged(item: SettingsItem, pref: Preference, newValue: Any?): Boolean {
            val soundItem = item as SoundItem
            soundItem.property.value = (newValue as Int)
            return true
        }

        private fun openSubscriptionScreen() {
            val activity: Activity = requireActivity()
            SubscriptionNavigator.open(activity, 0, -1)
        }

        /**
         * Results are ignored while the host task is not ready. Some codes from sub-screens close
         * this screen too: wallpaper 7, advanced 5 or 8, and subscription 13 are passed on
         * unchanged, while weather 1 becomes 11. For example, the weather screen returning 1
         * finishes this activity with result 11. Any other code leaves the screen open.
         */
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val activity = requireActivity() as BaseActivity
            if (!activity.isTaskReady()) {
                return
            }
            when (requestCode) {
                WALLPAPER_REQUEST_CODE -> {
                    if (resultCode == 7) {
                        activity.setResult(resultCode)
                        activity.finish()
                        return
                    }
                }

                ADVANCED_CODE -> {
                    if (resultCode == 5 || resultCode == 8) {
                        activity.setResult(resultCode)
                        activity.finish()
                        return
                    }
                }

                WEATHER_REQUEST_CODE -> {
                    if (resultCode == 1) {
                        activity.setResult(11)
                        activity.finish()
                        return
                    }
                }

                SUBSCRIPTION_CODE -> {
                    if (resultCode == 13) {
                        activity.setResult(resultCode)
                        activity.finish()
                    }
                }
            }
        }

    }
}
