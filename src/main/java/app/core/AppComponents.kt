package app.core

import runtime.AppContext

/**
 * The app's context for the parts that have none of their own (widget cells).
 */
object AppComponents {
    @JvmStatic
    fun getInstance(): AppContext = AppContext.instance
}
