/*
 * Lists the kinds of row the weather-source list can show.
 */
package app.forecast

enum class ItemType {
    TYPE_HEADER,
    TYPE_PROVIDER,
    TYPE_STATION,
    TYPE_ADD_STATION,
    TYPE_LOADING,
    TYPE_ERROR,
}
