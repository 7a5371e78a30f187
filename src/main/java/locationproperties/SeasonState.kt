/*
 * Season row state built by updateSeasonState: flag, selection and label.
 */
package locationproperties

class SeasonState {
    var northern: Boolean = false
    var selected: Boolean = false
    var label: String = ""
}
