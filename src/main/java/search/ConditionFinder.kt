package search

/**
 * Finds the first item that a check passes.
 */
object ConditionFinder {
    abstract class ConditionCheck {
        var target: Any? = null

        abstract fun check(): Boolean
    }

    fun find(items: List<Any>, check: ConditionCheck): Any? = items.firstOrNull {
        // target is set before each check and is left at the last item tested.
        check.target = it
        check.check()
    }
}
