package res

import yo.app.R

/**
 * The comment composer's views.
 */
object ViewIds {
    /**
     * Plain vals set when the object loads, not compile-time constants.
     */
    val avatar = R.id.avatar
    val send = R.id.send
    val editor = R.id.editor
}
