/*
 * A switch row's id, title, checked state and enabled flag, where enabled defaults to true.
 */
package state

class SwitchState(val id: Int, val title: String, val isChecked: Boolean, val enabled: Boolean = true)
