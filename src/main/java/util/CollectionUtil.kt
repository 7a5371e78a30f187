package util

object CollectionUtil {
    /**
     * Tells whether the item it is given matches.
     */
    abstract class Matcher {
        var item: Any? = null

        abstract fun matches(): Boolean
    }

    /**
     * Sets item before each call to matches, so afterwards it holds the last item tried.
     */
    fun find(list: List<*>, matcher: Matcher): Any? = list.firstOrNull {
        matcher.item = it
        matcher.matches()
    }
}
