/*
 * Use-current-location toggle state; createDefault gives a hidden, unchecked toggle, and toString
 * leaves out the title.
 */
package locationproperties

class ToggleState {
    var visible: Boolean = false
    var checked: Boolean = false
    var title: String = "?"

    override fun toString(): String {
        return "visible=$visible, checked=$checked"
    }

    companion object {
        fun createDefault(): ToggleState {
            val result = ToggleState()
            result.visible = false
            return result
        }
    }
}
