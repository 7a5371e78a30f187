/*
 * Builds explicit intents for the two weather settings activities and carries the launch
 * parameters as extras.
 */
package intents

import android.content.Intent
import launch.LaunchParams
import runtime.AppContext
import bundles.StationBundleMapper
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import yo.weather.ui.mp.ForecastWeatherSettingsActivity

/**
 * The screens of a location's weather settings: the current weather source, and the forecast provider.
 */
object LocationIntents {
    fun createIntent(params: LaunchParams): Intent = create(CurrentWeatherSettingsActivity::class.java, params)

    fun createAlternativeIntent(params: LaunchParams): Intent = create(ForecastWeatherSettingsActivity::class.java, params)

    /**
     * Uses the context from AppContext, so callers pass none.
     */
    private fun create(cls: Class<*>, params: LaunchParams): Intent {
        val intent = Intent(AppContext.instance.context, cls)
        // A null bundle from the mapper leaves the intent with no extras.
        StationBundleMapper.toBundle(params.map)?.let { intent.putExtras(it) }
        return intent
    }
}
