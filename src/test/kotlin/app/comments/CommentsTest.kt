/*
 * Drives the comments screen end to end under Robolectric, reaching it the way the app does, from
 * the main screen's weather settings. Each test posts through the editor and answers the sign-in
 * request that a signed-out post raises. It then reads the posts back as the laid-out rows of the
 * list. The comments server is cleared after each test so no posts carry over. The main looper is
 * idled after each step so that queued work, activity results and posts land before the
 * assertions.
 */
package app.comments

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.SignInActivity
import commentsserver.CommentsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yo.app.AppTest
import yo.app.R
import yo.host.ui.options.WeatherSettingsActivity

class CommentsTest : AppTest() {
    /**
     * Runs everything queued on the main looper; posts, sign-in results and list updates only show
     * after it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun forgetTheComments() = CommentsServer.clear()

    /**
     * The main screen's weather settings, whose report button opens the comments, as the app does.
     */
    private fun openComments(): CommentsActivity {
        val main = launchMain().get()
        idle()
        chooseFromMenu(main, "weather")
        // The settings screen is started for a result. Its intent is replayed into a real activity
        // so its report button can be clicked and its result code handed back to main.
        val request = shadowOf(main).nextStartedActivityForResult
        val weather = launch(WeatherSettingsActivity::class.java, request.intent).get()
        idle()
        weather.findViewById<View>(R.id.report_weather_button).performClick()
        // Handing the result back is what makes main start the comments screen, which is checked
        // through main's next started activity.
        shadowOf(main).receiveResult(request.intent, shadowOf(weather).resultCode, null)
        idle()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, intent.component!!.className)
        // Cleared so that later checks on main's started activities don't see this one.
        shadowOf(main).clearNextStartedActivities()
        return launch(CommentsActivity::class.java, intent).get().also {
            idle()
            it.findViewById<View>(R.id.send).performClick() // the first tap shows the editor
        }
    }

    private fun rows(activity: Activity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.comments)
        // The list only creates child views once it is measured and laid out: exactly 1000 px wide
        // and at most 2000 tall. The rows in these tests fit in that space, so childCount is the
        // number of comments shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun send(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.editor).setText(text)
        activity.findViewById<View>(R.id.send).performClick()
    }

    private fun signIn(activity: CommentsActivity) {
        // A send by a signed-out user starts sign-in for a result. Its result code and intent are
        // passed back so that the pending post goes through.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).create().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    @Test
    fun aCommentPostedAfterSignInShowsAndAReplyNestsUnderIt() {
        val comments = openComments()
        send(comments, "Sunny here")
        idle()
        // Before sign-in nothing is posted, so the list stays empty.
        assertEquals(emptyList<String>(), rows(comments).map { it.text.toString() })
        signIn(comments)
        assertEquals(listOf("Local user: Sunny here"), rows(comments).map { it.text.toString() })

        // Tapping a row makes the next send a reply to it. The reply is expected right after its
        // parent with a larger left padding, and the hint goes back to the top-level one
        // afterwards.
        rows(comments)[0].performClick()
        send(comments, "Cloudy now")
        idle()
        val rows = rows(comments)
        assertEquals(listOf("Local user: Sunny here", "Local user: Cloudy now"), rows.map { it.text.toString() })
        assertTrue(rows[1].paddingLeft > rows[0].paddingLeft)
        assertEquals("Add a comment", comments.findViewById<EditText>(R.id.editor).hint.toString())
    }

    @Test
    fun theEditorIsLockedWhilePostingAndAnEmptyDraftIsNotSent() {
        val comments = openComments()
        val editor = comments.findViewById<EditText>(R.id.editor)
        val sendButton = comments.findViewById<View>(R.id.send)
        // A blank draft disables send, and the keyboard's send action does nothing either, since
        // no sign-in is requested.
        editor.setText("   ")
        assertFalse(sendButton.isEnabled)
        editor.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        idle()
        assertNull(shadowOf(comments).nextStartedActivityForResult)

        send(comments, "First")
        signIn(comments)
        editor.setText("Second")
        // While the post is in flight the editor is disabled. Once the looper runs, the editor is
        // enabled again and cleared, and the list holds both posts.
        editor.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        assertFalse(editor.isEnabled)
        idle()
        assertTrue(editor.isEnabled)
        assertEquals("", editor.text.toString())
        assertEquals(2, rows(comments).size)
    }

    @Test
    fun anErrorKeepsTheDraft() {
        val comments = openComments()
        send(comments, "First")
        signIn(comments)
        // One character past the server's limit makes the post fail. The draft stays in the
        // editor, the editor is enabled again, a toast reports the error, and only the first
        // comment is listed.
        val long = "x".repeat(CommentsServer.MAX_LENGTH + 1)
        send(comments, long)
        idle()
        val editor = comments.findViewById<EditText>(R.id.editor)
        assertEquals(long, editor.text.toString())
        assertTrue(editor.isEnabled)
        assertEquals("Comment too long", ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows(comments).size)
    }
}
