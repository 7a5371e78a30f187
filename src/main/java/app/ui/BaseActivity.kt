/*
 * Runs an activity's setup only after a readiness source reports ready: either a ReadyAccess or,
 * when that is null, a TaskAsyncAccess. onCreate checks readiness and either calls onHostReady at
 * once or registers a callback that calls it later. onHostReady then calls the subclass's
 * onHostCreated and fills the fragment container with createFragment's result if the container is
 * empty. Fragments restored before readiness can be removed in onCreate. The destroyed and
 * setupRequested flags keep late callbacks out after onDestroy and decide whether onHostDestroy
 * and onPostDestroy run.
 */
package app.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import config.BuildFlags
import common.ReadyAccess
import common.ReadyCallback
import tracking.ErrorTracker
import features.BuildFeatures
import locale.Strings
import res.R
import rs.core.task.TaskAsyncAccess
import rs.core.task.TaskEvent
import runtime.AppContext
import runtime.AppLogger
import startup.StartupController
import yo.lib.mp.model.StoreUtil
import yo.ui.YoActivityCallbackListener

/**
 * Base activity that runs its setup once the host is ready
 */
abstract class BaseActivity : AppCompatActivity {
    /**
     * Assigned in onCreate only when no failed resource is reported. onHostReady relies on it, and
     * is reached only through the callback registered after this assignment.
     */
    private lateinit var onActivityStartListener: YoActivityCallbackListener
    /**
     * True between onStart and onStop.
     */
    private var started = false
    /**
     * Kept from onCreate because readiness may arrive later. It is handed once to createFragment
     * and then cleared by showStartFragment.
     */
    private var savedState: Bundle? = null
    /**
     * Set only when the ready callback ran before destruction. onDestroy uses it to decide whether
     * the host teardown hooks run.
     */
    private var setupRequested = false
    /**
     * Blocks ready callbacks that arrive after onDestroy, and a second onDestroy call.
     */
    private var destroyed = false
    /**
     * -1 means there is no fragment container, so back-press delegation, restored-fragment checks
     * and the start fragment are all skipped.
     */
    private var containerId = -1
    var currentFragment: Fragment? = null
        private set
    /**
     * Null when a TaskAsyncAccess constructor was used. In that case isTaskReady and onCreate read
     * taskAsyncAccess instead.
     */
    private val readyAccess: ReadyAccess?
    protected var immersiveEnabled = true
    /**
     * Set only by the TaskAsyncAccess constructors.
     */
    private lateinit var taskAsyncAccess: TaskAsyncAccess

    /**
     * Each constructor picks a readiness source and may also set the container id. Without a
     * container id, it stays -1.
     */
    constructor(readyAccess: ReadyAccess?) {
        this.readyAccess = readyAccess
    }

    constructor(taskAsyncAccess: TaskAsyncAccess) {
        readyAccess = null
        this.taskAsyncAccess = taskAsyncAccess
    }

    constructor(readyAccess: ReadyAccess?, containerId: Int) {
        this.readyAccess = readyAccess
        this.containerId = containerId
    }

    constructor(taskAsyncAccess: TaskAsyncAccess, containerId: Int) {
        readyAccess = null
        this.containerId = containerId
        this.taskAsyncAccess = taskAsyncAccess
    }

    protected fun isStarted(): Boolean {
        return started
    }

    /**
     * readyAccess takes precedence. taskAsyncAccess is consulted only when readyAccess is null.
     */
    fun isTaskReady(): Boolean {
        return readyAccess?.isReady ?: taskAsyncAccess.isReady
    }

    /**
     * Called right after super.onCreate, before the incompatible-resource check, so it runs even
     * when setup never will.
     */
    protected open fun onPreCreate(savedState: Bundle?) {}

    /**
     * First methods called on successful initialization which is after ready access returns true.
     */
    protected abstract fun onHostCreated(savedState: Bundle?)

    /**
     * onHostDestroy runs before super.onDestroy and onPostDestroy runs after it. Both run only if
     * setup was requested.
     */
    protected open fun onHostDestroy() {}
    protected open fun onPostDestroy() {}
    /**
     * Receives the state saved in onCreate. Returning null leaves the container empty.
     */
    protected open fun createFragment(savedState: Bundle?): Fragment? {
        return null
    }

    /**
     * Records the fragment as current and schedules a replace in containerId.
     */
    protected fun replaceFragment(fragment: Fragment) {
        currentFragment = fragment
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
        }
    }

    /**
     * setCustomAnimations takes enter, exit, popEnter, popExit. Popping the back stack therefore
     * plays the exit animator on the returning fragment and the enter animator on the leaving one.
     */
    fun replaceFragmentAnimated(fragment: Fragment) {
        currentFragment = fragment
        if (fragment == null) return
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.animator.fragment_enter,
                R.animator.fragment_exit,
                R.animator.fragment_exit,
                R.animator.fragment_enter
            )
            .replace(containerId, fragment).commit()
    }

    override fun finish() {
        AppLogger.log("${javaClass.simpleName}.finish()")
        super.finish()
    }

    /**
     * Before readiness the content fragment is not consulted. After readiness, a BaseFragment2 in
     * the container can swallow the press by returning true from consumesBackPress.
     */
    override fun onBackPressed() {
        if (!isTaskReady()) {
            onBackRequested()
            return
        }
        var fragment: BaseFragment2? = null
        if (containerId != -1) {
            fragment = supportFragmentManager.findFragmentById(containerId) as? BaseFragment2
        }
        if (fragment != null) {
            if (fragment.consumesBackPress()) {
                return
            }
        }
        onBackRequested()
    }

    /**
     * Called when the back button of the device was pressed or similar user request to exit from the activity
     */
    protected open fun onBackRequested() {
        exitOnBack()
    }

    /**
     * On API 29 only, when this activity is the task root and the back stack is empty, it finishes
     * with finishAfterTransition. Every other case uses the default back handling.
     */
    private fun exitOnBack() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isTaskRoot && supportFragmentManager.backStackEntryCount == 0) {
            finishAfterTransition()
        } else super.onBackPressed()
    }

    public override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        onPreCreate(savedState)
        this.savedState = savedState
        AppLogger.log("${javaClass.simpleName}.onCreate(): intent -> ${this.intent}")
        // Returning here skips the lifecycle listener and the readiness callback, so onHostCreated
        // never runs and the dialog's dismissal finishes the activity.
        if (AppContext.failedResource != null) {
            showIncompatibleDialog()
            return
        }
        onActivityStartListener = YoActivityCallbackListener(lifecycle)
        // Every onStart signal from the listener releases the current StartupController, if there
        // is one.
        onActivityStartListener.onStart.then { releaseStartup() }
        lifecycle.addObserver(onActivityStartListener)
        val ready = isTaskReady()
        // After recreation, the fragment manager may already have restored a fragment into the
        // container.
        val contentFragment = if (containerId == -1) null else supportFragmentManager.findFragmentById(containerId)
        var readyToShow = true
        if (contentFragment is BaseFragment2) {
            readyToShow = contentFragment.isReadyToShow
        }
        // A restored fragment is dropped if the host is not ready or the fragment reports it is
        // not ready to show. For example, with ready=true and isReadyToShow=false, the fragment is
        // removed.
        if (contentFragment != null && (!ready || !readyToShow)) {
            AppLogger.log("${javaClass.simpleName}.onCreate(): removing current fragment")
            supportFragmentManager.beginTransaction().remove(contentFragment).commitAllowingStateLoss()
        }
        if (ready && contentFragment != null) currentFragment = contentFragment
        // The callback ignores calls after destruction. It sets setupRequested before onHostReady
        // so that onDestroy later runs the teardown hooks.
        val hostReadyCallback = object : ReadyCallback {
            override fun run() {
                if (destroyed) return
                setupRequested = true
                onHostReady()
            }
        }
        // When already ready, setup runs synchronously inside onCreate. Otherwise it waits for the
        // readiness source's callback.
        if (ready) {
            hostReadyCallback.run()
        } else {
            // With a TaskAsyncAccess and a task still running, a one-shot log is attached to the
            // task's finish signal. The ready callback is registered either way. checkNotNull
            // throws if the task is null.
            if (readyAccess == null) {
                if (!taskAsyncAccess.isReady) {
                    if (Companion.debugEnabled) AppLogger.logWithTag(javaClass.simpleName, "waiting for taskAsyncAccess ...")
                    checkNotNull(taskAsyncAccess.task).onFinishSignal.addOnce { logTaskFinished() }
                }
                taskAsyncAccess.setOnFinishCallback(hostReadyCallback)
            }
            readyAccess?.setCallback(hostReadyCallback)
        }
        if (BuildFeatures.isImmersiveMode()) {
            val decorView = window.decorView
            // ORs the immersive flag into the existing flags rather than replacing them.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * A second call throws in debug builds and is ignored otherwise. currentFragment is cleared
     * last, after all hooks have run.
     */
    override fun onDestroy() {
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onDestroy()")
        var wasSetup = false
        if (destroyed) {
            if (BuildFlags.isDebug) throw RuntimeException("Already destroyed")
            return
        }
        destroyed = true
        if (setupRequested) {
            onHostDestroy()
            wasSetup = true
        }
        super.onDestroy()
        if (wasSetup) {
            onPostDestroy()
        }
        currentFragment = null
    }

    override fun onPause() {
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onPause()")
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onRestart()")
    }

    override fun onResume() {
        super.onResume()
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onResume()")
    }

    override fun onStart() {
        super.onStart()
        started = true
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onStart()")
    }

    override fun onStop() {
        started = false
        if (Companion.debugEnabled) AppLogger.log("${javaClass.simpleName}.onStop()")
        super.onStop()
    }

    private fun onHostReady() {
        if (Companion.debugEnabled) AppLogger.logWithTag(javaClass.simpleName, "onHostReady: $destroyed")
        if (destroyed) {
            return
        }
        // The listener is told the host is ready before the subclass's setup runs.
        onActivityStartListener.setHostReady(true)
        onHostCreated(savedState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && immersiveEnabled && !resources.getBoolean(R.bool.tablet)) {
            // This assigns the whole flag set, so it replaces earlier flags, including the
            // immersive flag set in onCreate. It applies on API 29 and later, on non-tablets, when
            // immersiveEnabled is set.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        // A fragment still in the container, such as a restored one, is adopted as current. A new
        // one is created only when the container is empty.
        if (containerId != -1 && !isFinishing) {
            currentFragment = supportFragmentManager.findFragmentById(containerId)
            if (currentFragment == null) {
                showStartFragment()
            }
        }
    }

    private fun showStartFragment() {
        val fragment = createFragment(savedState)
        currentFragment = fragment
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
        }
        // Clearing savedState ensures the saved state is passed to createFragment at most once.
        savedState = null
    }

    private fun logTaskFinished() {
        if (Companion.debugEnabled) AppLogger.logWithTag(javaClass.simpleName, "taskAsyncAccess finished")
    }

    /**
     * The title carries the failed resource name. The positive button opens the store page, and
     * any dismissal finishes the activity. The event is also reported to ErrorTracker.
     */
    private fun showIncompatibleDialog() {
        val builder = AlertDialog.Builder(this)
        val title = ":( " + AppContext.failedResource
        builder.setMessage(Strings.translate("This version of the app is not compatible with your device.") + " " + Strings.translate("Please, install YoWindow from Google Play."))
        builder.setTitle(title)
        builder.setPositiveButton(
            Strings.translate("Open Google Play")
        ) { dialog, which -> openStorePage() }
        ErrorTracker.report(RuntimeException("Resource NOT found dialog shown"))
        val dialog = builder.create()
        dialog.setOnDismissListener { dialog -> finish() }
        dialog.show()
    }

    private fun openStorePage() {
        // Opens the product page URL from StoreUtil in a new task, then finishes this activity.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(StoreUtil.getProductPageUrl())
        startActivity(intent)
        finish()
    }

    /**
     * The init block enables AppCompat vector drawables from resources once, when the class is
     * initialized. debugEnabled turns on the lifecycle logging.
     */
    companion object {
        var debugEnabled = false

        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        private fun releaseStartup() {
            StartupController.current()?.release()
        }
    }
}
