/*
 * Captures host readiness once in onCreate. If the host was not ready then, the fragment returns
 * no view and skips onDetachContent on destroy. Attach and detach signals are dispatched from
 * onAttach and onDetach, and their listeners are cleared during teardown. BaseActivity asks the
 * fragment whether a restored instance may stay and whether it consumes back presses. Small
 * helpers pass title, menu, intent and result calls on to the host activity.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import rs.core.event.Signal
import runtime.AppLogger

/**
 * Base fragment whose view is created only when the host activity is ready
 */
abstract class BaseFragment2 : Fragment() {
    var logTag: String = javaClass.simpleName
        protected set
    /**
     * A snapshot taken in onCreate and never refreshed, so a fragment created before the host was
     * ready stays without a view.
     */
    private var myIsReady = false
    /**
     * Applied through setHasOptionsMenu only in onCreateView, so it must be set before the view is
     * created.
     */
    private var optionsMenuEnabled = false
    private var visible = true
    /**
     * attachEvent listeners are removed in onDestroy. detachEvent is dispatched and then cleared
     * in onDetach.
     */
    val attachEvent = Signal<Fragment>()
    val detachEvent = Signal<Fragment>()

    /**
     * If false, a restored fragment of this type is removed when BaseActivity is created again
     */

    open val isReadyToShow: Boolean
        get() = true

    /**
     * Returning true stops BaseActivity from handling the back press while this fragment is in its
     * container.
     */
    open fun consumesBackPress(): Boolean {
        return false
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    protected fun finishWithResult(resultCode: Int, data: Intent?) {
        val activity = requireActivity()
        activity.setResult(resultCode, data)
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onCreate")
        }
        myIsReady = isReady
    }

    protected fun findActivityView(id: Int): View {
        val activity = requireActivity()
        return activity.findViewById(id)
    }

    protected val activityIntent: Intent
        protected get() {
            val activity = requireActivity()
            return activity.getIntent()
        }

    protected fun invalidateMenu() {
        val activity = requireActivity()
        activity.invalidateOptionsMenu()
    }

    fun setOptionsMenuEnabled(value: Boolean) {
        optionsMenuEnabled = value
    }

    protected fun setActivityTitle(title: String?) {
        val activity = requireActivity()
        activity.setTitle(title)
    }

    /**
     * Called from onDestroy only when the host was ready at creation, that is, only when
     * createView was used.
     */
    open fun onDetachContent() {}
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onAttach")
        }
        attachEvent.dispatch(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (Companion.debugEnabled) {
            AppLogger.logFormat(logTag, "onCreateView: myIsReady=%b", myIsReady)
        }
        if (!myIsReady) {
            return null
        }
        setHasOptionsMenu(optionsMenuEnabled)
        return createView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        if (Companion.debugEnabled) {
            AppLogger.logFormat(logTag, "onDestroy: myIsReady=%b", myIsReady)
        }
        if (myIsReady) {
            onDetachContent()
        }
        attachEvent.removeAll()
        super.onDestroy()
    }

    override fun onDetach() {
        detachEvent.dispatch(this)
        detachEvent.removeAll()
        super.onDetach()
    }

    override fun onPause() {
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onPause")
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onResume")
        }
    }

    override fun onStart() {
        super.onStart()
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onStart")
        }
    }

    override fun onStop() {
        if (Companion.debugEnabled) {
            AppLogger.logWithTag(logTag, "onStop")
        }
        super.onStop()
    }

    /**
     * requireActivity throws if the fragment is not attached. A host that isn't a BaseActivity
     * counts as ready.
     */
    private val isReady: Boolean
        private get() {
            val activity = requireActivity()
            return if (activity is BaseActivity) {
                activity.isTaskReady()
            } else true
        }

    companion object {
        var debugEnabled = false
    }
}
