package background

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.AppTest
import yo.app.R
import yo.host.ui.options.NotificationSettingsActivity
import yo.widget.forecast.ForecastWidgetProvider

class BackgroundTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)

    @Test
    fun theOngoingNotificationShowsTheWeatherWhileTheAppIsHiddenAndGoesWhenSwitchedOff() {
        val main = launchMain()
        idle()
        assertNull(notification())
        main.pause().stop()
        idle()
        assertEquals("7° Overcast", notification().extras.getString("android.title"))
        assertEquals("London", notification().extras.getString("android.text"))

        val settings = launch(NotificationSettingsActivity::class.java, null).get()
        idle()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show")).performClick()
        idle()
        assertNull(notification())
    }

    @Test
    fun aForecastWidgetShowsTheHomeForecastAndHidesTheCellsWithNoDay() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(ForecastWidgetProvider::class.java, R.layout.forecast_widget)
        idle()
        val view = manager.getViewFor(id)
        assertEquals("London", view.findViewById<TextView>(R.id.location_name).text)
        val row = view.findViewById<ViewGroup>(R.id.forecast_row1)
        val temperatures = (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.day_temperature).text.toString() }
        assertEquals(listOf("8°", "5°", "", ""), temperatures)
    }
}
