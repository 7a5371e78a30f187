package jb

object ListUtils {
    /**
     * Matches the item it is given.
     */
    abstract class Matcher {
        @JvmField
        protected var item: Any? = null

        protected abstract fun matches(): Boolean

        fun test(value: Any?): Boolean {
            // matches() reads item, so it is set first; the matcher keeps the last value tested.
            item = value
            return matches()
        }
    }

    /**
     * The index of the first item the matcher matches, or -1.
     */
    @JvmStatic
    fun indexOf(list: List<*>, matcher: Matcher): Int = list.indexOfFirst { matcher.test(it) }
}
