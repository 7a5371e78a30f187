// Stand-in for the app's comments server, which is not here: it keeps the comments posted to it per location and
// answers with each location's threads, the replies under the comments they reply to. Like a server, it answers
// later (on the main thread's next turn), and refuses a comment longer than MAX_LENGTH.
package commentsserver

import android.os.Handler
import android.os.Looper
import model.Comment

object CommentsServer {
    const val MAX_LENGTH = 300

    private class Posted(val id: String, val author: String, val text: String, val parentId: String?)

    private val posted = HashMap<String, ArrayList<Posted>>()

    fun thread(locationId: String, callback: (List<Comment>) -> Unit) {
        val list = posted[locationId].orEmpty()
        fun build(parentId: String?): List<Comment> = list.filter { it.parentId == parentId }.map { Comment(it.id, it.author, it.text, build(it.id)) }
        val comments = build(null)
        Handler(Looper.getMainLooper()).post { callback(comments) }
    }

    /**
     * The error's text, or null when the comment was kept.
     */
    fun post(locationId: String, author: String, text: String, parentId: String?, callback: (String?) -> Unit) {
        val error = if (text.length > MAX_LENGTH) "Comment too long" else null
        if (error == null) {
            val list = posted.getOrPut(locationId) { ArrayList() }
            list.add(Posted("$locationId-${list.size + 1}", author, text, parentId))
        }
        Handler(Looper.getMainLooper()).post { callback(error) }
    }

    fun clear() = posted.clear()
}
