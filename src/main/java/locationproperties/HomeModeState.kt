/*
 * Holds the home-related flags that the properties screen observes for its Make home row.
 */
package locationproperties

class HomeModeState {
    var makeHomeVisible = false
    var enabled = false
}
