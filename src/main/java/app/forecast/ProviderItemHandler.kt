package app.forecast

/**
 * Marks a provider row as one that takes taps; the screen hands a tapped row to its view model.
 */
class ProviderItemHandler
