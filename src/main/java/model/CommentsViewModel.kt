package model

import androidx.lifecycle.ViewModel
import commentsserver.CommentsServer
import rs.core.event.ObservableValue
import status.Result
import status.StatusMessage

/**
 * The comments on a location's weather: the threads the server gives, and the composer's draft and posting. Posting
 * without a signed-in user keeps the text as the draft and asks for the sign-in; submitPending posts it once signed in.
 */
class CommentsViewModel : ViewModel() {
    val comments = ObservableValue<List<Comment>>(emptyList())

    /**
     * False while a comment is being posted.
     */
    val enabledState = ObservableValue<Boolean?>(true)

    /**
     * The comment the next post replies to; null for a new thread.
     */
    var replyTo: Comment? = null
    private var locationId = ""
    /**
     * Text kept while the user signs in or after a failed post; cleared on success.
     */
    private var draft: String? = null
    /**
     * Until setAccount is called there is no author, so every post asks for sign-in.
     */
    private var account: () -> String? = { null }
    private var onSignIn: (() -> Unit)? = null
    private var onSignOut: (() -> Unit)? = null
    private var onStateChanged: ((StatusMessage) -> Unit)? = null
    private var onStatusChanged: ((Result) -> Unit)? = null

    fun setAccount(account: () -> String?) {
        this.account = account
    }

    fun setOnSignIn(listener: () -> Unit) {
        onSignIn = listener
    }

    fun setOnSignOut(listener: () -> Unit) {
        onSignOut = listener
    }

    fun setOnStateChanged(listener: (StatusMessage) -> Unit) {
        onStateChanged = listener
    }

    fun setOnStatusChanged(listener: (Result) -> Unit) {
        onStatusChanged = listener
    }

    fun load(locationId: String) {
        this.locationId = locationId
        // The server's list replaces the shown one whole.
        CommentsServer.thread(locationId) { comments.value = it }
    }

    fun setDraft(text: String) {
        draft = text
    }

    fun signOut() {
        onSignOut?.invoke()
    }

    fun postComment(text: String) {
        val author = account()
        if (author == null) {
            draft = text
            onSignIn?.invoke()
            return
        }
        // From here the composer stays disabled until the server answers, on success or on error.
        onStatusChanged?.invoke(Result.PROGRESS)
        enabledState.value = false
        // replyTo is read now; changing it later doesn't affect this post.
        CommentsServer.post(locationId, author, text, replyTo?.id) { error ->
            enabledState.value = true
            if (error != null) {
                draft = text
                onStatusChanged?.invoke(Result.ERROR)
                onStateChanged?.invoke(StatusMessage(error, StatusMessage.Kind.ERROR))
                return@post
            }
            // On success the draft and reply target are cleared, then the thread is reloaded.
            draft = null
            replyTo = null
            onStatusChanged?.invoke(Result.SUCCESS)
            load(locationId)
        }
    }

    /**
     * Posts the draft kept while the user signed in.
     */
    fun submitPending() {
        // Does nothing with no draft; still signed out, it asks for sign-in again.
        val text = draft ?: return
        postComment(text)
    }

    /**
     * Drops the listeners, so server answers after clearing call none of them.
     */
    override fun onCleared() {
        onSignIn = null
        onSignOut = null
        onStateChanged = null
        onStatusChanged = null
    }
}
