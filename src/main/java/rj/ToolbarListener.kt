/*
 * Receives the toolbar's back tap and its option taps, by id.
 */
package rj

interface ToolbarListener {
    fun onBack()

    fun onOption(optionId: Int)
}
