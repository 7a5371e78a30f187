/*
 * Gates wallpaper start-up on two events, the host finishing its load and the GL surface being
 * created, which may arrive in either order. Whichever arrives second triggers glAfterHostReady on
 * the GL thread, and the glHostReadyCalled flag keeps it to a single run. That call builds a main
 * queue that loads the UI atlas and UI resources, and either selects a known location or first
 * detects one through a geo location request. Selecting the location starts the landscape load,
 * and held-open SimpleTasks keep the queue from finishing until the landscape load first finishes.
 * When the queue finishes, the atlas is attached and the landscape is handed to the engine;
 * cancelling this group cancels a running landscape load on the GL thread.
 */
package yo.wallpaper

import app.services.Host
import fa.ThreadDispatcher
import ki.WallpaperSettings
import kk.UiAtlasConfig
import kk.UiContext
import km.SkyController
import tracking.ErrorTracker
import tracking.EventTracker
import qa.TimeUtil
import yo.lib.mp.model.location.GeoLocationRequestTask
import rk.Landscape
import rk.LandscapeLoadTask
import rk.LandscapeTaskFactory
import rs.core.p
import rs.core.RsError
import rs.core.event.EventListener
import rs.core.severe
import rs.core.task.SimpleTask
import rs.core.task.Task2
import rs.core.task.TaskEvent
import rs.core.task.TaskGroup
import rs.core.task.ThreadSwitchTask
import rs.core.thread.ThreadController
import rs.core.thread.ThreadHelper
import rs.lib.mp.pixi.PixelDensity
import rs.lib.mp.pixi.UiAtlas
import util.Formatter
import wc.ScreenDensity
import yo.lib.mp.model.YoModel

class WallpaperPreloadTask(val engine: Wallpaper.Engine) : TaskGroup() {
    /**
     * Started in doInit and completed at the end of onHostReady, so this group cannot finish
     * before the host has loaded.
     */
    private lateinit var hostReadyTask: SimpleTask
    /**
     * Created on the GL thread by glPreload; it stays null until then, and the checkNotNull calls
     * in the finish listener and in glOnLocationKnown depend on glPreload having run.
     */
    private var mainQueue: TaskGroup? = null
    private var uiAtlas: UiAtlas? = null
    /**
     * Held open inside the main queue until finishPreload. Being non-null also tells
     * restartLocationLoad that glPreload has run, and doFinish clears it on cancel.
     */
    private var glReadyTask: SimpleTask? = null
    /**
     * Keeps the main queue open from location selection until the first landscape load callback.
     */
    private var locationTask: SimpleTask? = null
    private var landscapeLoadTask: LandscapeLoadTask? = null
    private var surfaceCreatedTask: Task2? = null
    private var hostReady: Boolean = false
    private var glHostReadyCalled = false

    /**
     * The last location passed to onLocationKnown. While it is still null, glPreload starts geo
     * location detection instead of selecting a location.
     */
    private var locationId: String? = null
    private var preloadLandscapeId: String? = null

    /**
     * Runs when the main queue finishes; it finishes the preload only if the engine is alive and
     * the queue was not cancelled.
     */
    private val preloadFinishListener = object : Task2.FinishCallback {
        override fun onFinish(e: TaskEvent) {
            val queue = checkNotNull(mainQueue)
            // The callback is detached first so that it fires only once.
            queue.onFinishCallback = null
            if (engine.isDestroyed) return

            val task = e.task
            if (task.isCancelled) return

            engine.view.onPreloadFinish()
            val map = HashMap<String, Any>()
            // Full-screen mode is logged as the inverse of the bars option: bars enabled logs
            // false.
            map["value"] = Formatter.formatBoolean(!WallpaperSettings.barsOption.isEnabled())
            EventTracker.logEvent("wallpaper_full_screen", map)
            val dbEvent = HashMap<String, Any>()
            dbEvent["value"] = WallpaperSettings.isDarkGlass().toString()
            EventTracker.logEvent("wallpaper_dark_glass", dbEvent)

            val atlas = checkNotNull(uiAtlas)
            // If the atlas failed to load, an out-of-memory failure rethrows the original
            // OutOfMemoryError after tagging the error tracker; any other failure raises
            // IllegalStateException.
            if (atlas.atlasOrNull == null) {
                val error = atlas.error ?: RsError("error", "Unknown error")
                if ("outOfMemory" == error.id) {
                    ErrorTracker.setString("source", "UiAtlas load error")
                    ErrorTracker.setString("uiDpiId", PixelDensity.ids[ScreenDensity.index])
                    throw error.cause as OutOfMemoryError
                }
                throw IllegalStateException("uiAtlas is null")
            }
            UiContext.instance.attachAtlas(atlas.requireAtlas())
            queue.remove(atlas)

            // Clearing the field after taking the landscape means a later cancelLandscapeLoad no
            // longer touches the delivered landscape's task.
            landscape = checkNotNull(landscapeLoadTask).landscape
            landscapeLoadTask = null
            engine.onPreloaded()
        }
    }

    private val geoLocationListener = object : EventListener<TaskEvent> {
        // Stores the detected home id and applies it, then continues exactly as if the home
        // location had been known from the start.
        override fun onEvent(value: TaskEvent) {
            val task = value.task as GeoLocationRequestTask
            val locationManager = Host.model.locationManager
            locationManager.setDetectedHomeId(task.resultLocationId)
            locationManager.apply()
            onLocationKnown("#home")
        }
    }

    var landscape: Landscape? = null

    override fun doInit() {
        p("WallpaperPreloadTask.doInit(), engine=${engine}")
        // The host task and the surface task are both started but left unfinished, so this group
        // waits for both of them.
        hostReadyTask = SimpleTask()
        add(hostReadyTask)

        val task = SimpleTask()
        task.name = "Surface Created"
        task.start()
        add(task)
        surfaceCreatedTask = task

        hostReadyTask.start()
        Host.startLoad(object : Runnable {
            override fun run() {
                // Host loading may complete after this group was cancelled; in that case the
                // callback does nothing.
                if (isCancelled) return
                onHostReady()
            }
        })

    }

    fun onGlSurfaceCreated() {
        // A null surface task means the surface was already reported once, so a repeat call is
        // logged and ignored.
        if (surfaceCreatedTask == null) {
            severe("App.onGLSurfaceCreated() called for the second time")
            return
        }
        if (isCancelled) return
        surfaceCreatedTask?.done()
        surfaceCreatedTask = null
        // Captures the current location id before posting, so the GL thread uses the value as it
        // was at this moment.
        val locationId = locationId
        engine.glThreadController.post {
            // If the host is not ready yet, this returns early and onHostReady starts the GL work
            // later.
            glAfterHostReadyIfReady(locationId)
        }
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (isCancelled) {
            glReadyTask = null
            // The landscape load lives on the GL thread, so cancelling it is posted there, and
            // only when a renderer exists.
            if (engine.view.renderer.isCreated) {
                engine.glThreadController.post {
                    cancelLandscapeLoad()
                }
            }
        }
    }

    private fun cancelLandscapeLoad() {
        val task = landscapeLoadTask
        if (task != null) {
            if (task.isRunning) {
                task.cancel()
            }
            landscapeLoadTask = null
        }
    }

    /**
     * Runs once on the GL thread, after both the host and the GL surface are ready.
     */
    private fun glAfterHostReady(locationId: String?) {
        p("Wallpaper.glAfterHostReady()")
        if (glHostReadyCalled) throw IllegalStateException("glAfterHostReady() called for the second time")
        glHostReadyCalled = true
        engine.initLandscape()
        glPreload(locationId)
    }

    /**
     * Adds a started SimpleTask so the main queue stays open until the landscape load first
     * finishes; the selection itself is posted to the dispatcher thread.
     */
    private fun glOnLocationKnown(locationId: String?) {
        p("Wallpaper.glOnLocationKnown(), locationId=${locationId}, isPreview=${engine.isPreview}")
        if (engine.isDestroyed) return
        val task = SimpleTask()
        task.start()
        checkNotNull(mainQueue).add(task)
        locationTask = task
        ThreadDispatcher.get().post {
            selectLocation(locationId)
        }
    }

    private fun selectLocation(locationId: String?) {
        if (engine.isDestroyed) return
        p("Wallpaper, selecting location, locationId=${locationId}, isPreview=${engine.isPreview}")
        engine.glModel.location.select(locationId) {
            onLocationSelectionDone()
        }
    }

    private fun onLocationSelectionDone() {
        if (engine.isDestroyed) return
        finishPreload()
    }

    /**
     * Queues the atlas, a held-open ready task, either location selection or geo detection, and
     * the resource load, then sets the finish callback before the queue starts.
     */
    private fun glPreload(locationId: String?) {
        p("Wallpaper.glPreload()")
        val renderer = engine.view.renderer
        val queue = TaskGroup()
        mainQueue = queue

        val atlasSizePro = UiAtlas.resolveSize()
        val constants = UiAtlasConfig
        uiAtlas = UiAtlas(renderer, constants.getPath(atlasSizePro), constants.getScale(atlasSizePro))
        queue.add(uiAtlas!!, false, "successive")

        val readyTask = SimpleTask()
        readyTask.start()

        queue.add(readyTask)
        glReadyTask = readyTask

        // A known location goes straight to selection. Otherwise a geo request is queued, and its
        // listener then calls onLocationKnown("#home").
        if (locationId != null) {
            glOnLocationKnown(locationId)
        } else {
            ThreadDispatcher.get().post {
                queuePreloadTask(queue)
            }
        }

        queue.add(UiContext.instance.resources.createLoadTask())

        queue.onFinishCallback = preloadFinishListener
        val threadController = queue.getThreadController()
        p("Before glPreloadTask.start()")
        // Starting is deferred: the queue is attached to this group on the dispatcher thread and
        // then started on its own thread controller.
        ThreadDispatcher.get().post {
            startPreloadOnThread(queue, threadController)
        }
    }

    private fun queuePreloadTask(m: TaskGroup) {
        if (engine.isDestroyed) return
        engine.prepareLocationDetection()
        val locationManager = Host.model.locationManager
        val locationTask = GeoLocationRequestTask(locationManager.geoLocationManager)
        locationTask.isBackground = true
        locationTask.onFinishSignal.add(geoLocationListener)
        m.add(ThreadSwitchTask(locationTask, "Wallpaper.glPreload(), threadSwitch"), true)
    }

    private fun startPreloadOnThread(m: TaskGroup, t: ThreadController) {
        p("Before main/add(glPreloadTask)")
        // The queue is attached only while this group is unfinished, but the start is still posted
        // in every case.
        if (!isFinished) {
            add(ThreadSwitchTask(m, "glPreload-thread-switch"))
        }
        t.post {
            startIfStopped(m)
        }
    }

    private fun startIfStopped(m: TaskGroup) {
        // Guards against starting a queue that is already running.
        if (!m.isRunning) m.start()
    }

    private fun finishPreload() {
        ThreadHelper.get().checkThread()
        // A NaN day date is only reported to the error tracker; the preload continues anyway.
        if (TimeUtil.isNaN(engine.glModel.momentModel.day.date)) {
            ErrorTracker.logError(IllegalStateException("Wallpaper, model.momentModel.day.date is NaN"))
        }
        preloadLandscape()
        // The ready task completes once the landscape load has been started, not when it has
        // finished.
        checkNotNull(glReadyTask).done()
    }

    private fun glAfterHostReadyIfReady(locationId: String?) {
        // Continues only when not cancelled, the host is ready and the GL step has not run yet.
        if (isCancelled) return
        if (!hostReady) return
        if (glHostReadyCalled) return
        glAfterHostReady(locationId)
    }

    private fun onHostReady() {
        // The flag is set first so that a surface callback arriving later sees it. For example, if
        // the surface came first, its glAfterHostReadyIfReady returned early and the call below on
        // a created renderer does the work instead.
        hostReady = true
        engine.onHostReady()
        // With a resolved home id the location is known now, and geo detection is skipped because
        // locationId is no longer null.
        if (Host.model.locationManager.resolvedHomeId != null) {
            onLocationKnown("#home")
        }
        val locationId = locationId
        if (engine.view.renderer.isCreated) {
            engine.glThreadController.runOrPost {
                onHostReadyLocation(locationId)
            }
        }

        ThreadDispatcher.get().post {
            startEngineUpdate()
        }

        hostReadyTask.done()
    }

    private fun onHostReadyLocation(locationId: String?) {
        if (engine.isDestroyed) return
        if (glHostReadyCalled) return
        glAfterHostReady(locationId)
    }

    private fun startEngineUpdate() {
        engine.updater.start()
    }

    private fun onLocationKnown(locationId: String?) {
        p("WallpaperPreloadTask.onLocationKnown(), locationId=${locationId}")
        val landscapeManager = YoModel.landscapeManager
        // The landscape id is resolved again on every call, even for a repeated location.
        // "#random" first marks the current random pick as seen.
        var preloadLandscapeId = landscapeManager.findLandscapeIdForLocationId(locationId)
        if ("#random" == preloadLandscapeId) {
            landscapeManager.getRandomController().seeCurrent()
        }
        preloadLandscapeId = landscapeManager.resolveLandscapeIdOrNull(preloadLandscapeId)
        this.preloadLandscapeId = preloadLandscapeId
        // For example, "#home" from onHostReady and then again from the geo listener only
        // refreshes preloadLandscapeId; the reload below is skipped.
        if (this.locationId == locationId) return

        this.locationId = locationId
        if (engine.view.renderer.isReady) {
            engine.glThreadController.runOrPost {
                restartLocationLoad(locationId)
            }
        }

    }

    private fun restartLocationLoad(locationId: String?) {
        if (engine.isDestroyed) return
        // Before glPreload has run, nothing is reloaded here, because glPreload reads the stored
        // location id itself.
        if (glReadyTask != null) {
            glOnLocationKnown(locationId)
        }
    }

    private fun preloadLandscape() {
        val glModel = engine.landscapeContext
        // Requires onLocationKnown to have run, which happens before location selection reaches
        // this point.
        val preloadLandscapeId = checkNotNull(preloadLandscapeId) { "preloadLandscapeId is null" }
        p("Wallpaper.preloadLandscape(), landscapeId=${preloadLandscapeId}")
        val loadTask = LandscapeTaskFactory.create(glModel, preloadLandscapeId)
        loadTask.onFinishCallback = object : Task2.FinishCallback {
            override fun onFinish(e: TaskEvent) {
                p("Wallpaper, LandscapeLoadTask.onFinish()")
                // Finishes the location task on the first landscape finish only, so a repeated
                // callback, which finds it cleared, does nothing.
                val task = locationTask ?: return
                if (!task.isFinished) {
                    task.done()
                    this@WallpaperPreloadTask.locationTask = null

                }
            }
        }
        val skyController = engine.view.stage.landscapeView.skyController
        // Only an existing sky controller receives the location id, and it is updated on the
        // dispatcher thread.
        if (skyController != null) {
            val locationId = checkNotNull(glModel.location.id)
            ThreadDispatcher.get().post {
                applyLandscapeLocation(skyController, locationId)
            }
        }
        // Kept so that cancellation can stop the load and the finish listener can take its
        // landscape.
        this.landscapeLoadTask = loadTask
        loadTask.start()
    }

    private fun applyLandscapeLocation(skyController: SkyController, locationId: String) {
        // The post may run after the engine has been destroyed, so the late update is skipped.
        if (engine.isDestroyed) return
        skyController.setLocationId(locationId)
    }


}
