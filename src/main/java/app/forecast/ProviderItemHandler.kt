package app.forecast

/**
 * What a tap on a provider row does: ForecastWeatherSettingsActivity hands the row to the view model.
 */
class ProviderItemHandler
