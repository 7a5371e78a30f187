package app.forecast

/**
 * A row of the location's weather settings: what it is and, in detail, what serves it.
 */
class SummaryItem(val enabled: Boolean, val id: Int, val name: String) {
    /**
     * Empty until set; the other fields are fixed at construction.
     */
    var detail: String = ""
}
