package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.services.Host
import app.ui.BaseFragment2
import yo.app.R

/**
 * The main screen: the landscape of the selected location. Its helpers are in MainFragment.kt.
 */
class MainFragment : BaseFragment2() {
    var isDisposed = false
        private set
    val isResumedState: Boolean
        get() = isResumed

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.main_fragment, container, false)

    override fun onDetachContent() {
        isDisposed = true
    }

    /**
     * The landscape pauses while another screen of the app covers it.
     */
    fun onBeforeNativeActivityOpen2() {
        Host.pause()
    }

    fun onAfterNativeActivityClosed2() {
        Host.unpause()
    }

    fun onAfterNativePopupClosed2() {
        Host.unpause()
    }
}
