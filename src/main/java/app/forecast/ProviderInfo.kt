/*
 * Holds a provider's id, display name and optional note, all mutable.
 */
package app.forecast

class ProviderInfo {
    var id = ""
    var name = ""
    var note: CharSequence? = null
}
