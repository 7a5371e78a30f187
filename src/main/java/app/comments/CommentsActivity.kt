package app.comments

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.services.Host
import app.ui.BaseActivity

/**
 * The comments screen, which the main menu's report-weather item opens.
 */
class CommentsActivity : BaseActivity(Host.appReadiness, android.R.id.content) {
    /**
     * No host setup of its own; the fragment holds the whole screen.
     */
    override fun onHostCreated(savedState: Bundle?) {}

    override fun createFragment(savedState: Bundle?): Fragment = CommentsFragment()
}
