package tj

/**
 * The landscape the location shows, with the toolbar for it.
 */
class CurrentLandscapeState(private val item: LandscapeViewItem?, private val toolbarState: ToolbarState) {
    fun getItem(): LandscapeViewItem? = item

    fun getToolbarState(): ToolbarState = toolbarState

    /**
     * For logs: the landscape id only, or "current=null" when there is none.
     */
    override fun toString(): String = "current=" + item?.landscapeId
}
