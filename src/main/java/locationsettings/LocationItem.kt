/*
 * Lets this package refer to app.forecast.SummaryItem as LocationItem.
 */
package locationsettings

typealias LocationItem = app.forecast.SummaryItem
