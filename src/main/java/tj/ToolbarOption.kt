/*
 * One toolbar entry: its id, and whether it shows as an icon.
 */
package tj

class ToolbarOption(@JvmField val id: Int, @JvmField val isIcon: Boolean)
