package app.ui

/**
 * The single-choice dialog's layouts and views, by the numeric ids that IdsGroupB and IdsGroupA keep
 * (res/values/public.xml pins them).
 */
object ListChoiceLayouts {
    /**
     * Read from IdsGroupB on each access, not cached.
     */
    val dialog: Int
        get() = IdsGroupB.firstId
    val item: Int
        get() = IdsGroupB.secondId
}

object ListChoiceIds {
    val okButton: Int
        get() = IdsGroupA.secondId
}
