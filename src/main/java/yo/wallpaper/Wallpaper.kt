package yo.wallpaper

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import glview.WallpaperView
import rs.core.thread.ThreadController
import yo.lib.mp.model.YoModel

/**
 * The live wallpaper: its engine preloads the home's landscape (WallpaperPreloadTask) once the host has loaded and
 * the surface exists.
 */
class Wallpaper : WallpaperService() {
    override fun onCreateEngine(): WallpaperService.Engine = Engine()

    /**
     * What the landscape shows: the location selected for it, and the moment of its day.
     */
    class GlModel {
        class Location {
            var id: String? = null
                private set

            fun select(locationId: String?, onDone: () -> Unit) {
                // null selects the home location; the id is kept resolved.
                id = YoModel.locationManager.resolveId(locationId ?: "#home")
                onDone()
            }
        }

        class Day {
            val date: Double
                get() = System.currentTimeMillis().toDouble()
        }

        class MomentModel {
            val day = Day()
        }

        val location = Location()
        val momentModel = MomentModel()
    }

    class Updater {
        var isStarted = false
            private set

        fun start() {
            isStarted = true
        }
    }

    inner class Engine : WallpaperService.Engine() {
        var isDestroyed = false
            private set
        var isPreloaded = false
            private set
        val view = WallpaperView()
        val glThreadController = ThreadController()
        val glModel = GlModel()
        /**
         * The same object as glModel.
         */
        val landscapeContext: GlModel
            get() = glModel
        val updater = Updater()
        val preloadTask = WallpaperPreloadTask(this)

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Preloading starts with the engine; the surface is reported to the task separately.
            preloadTask.start()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The renderer is marked created before the preload task hears of the surface.
            view.renderer.isCreated = true
            preloadTask.onGlSurfaceCreated()
        }

        /**
         * An engine that no wallpaper connection attached (made by a test, say) is no preview.
         */
        override fun isPreview(): Boolean = try {
            super.isPreview()
        } catch (e: NullPointerException) {
            false
        }

        fun initLandscape() {
            view.renderer.isReady = true
        }

        fun prepareLocationDetection() {}

        fun onHostReady() {}

        fun onPreloaded() {
            isPreloaded = true
        }

        override fun onDestroy() {
            // isDestroyed is set before the task is cancelled and before the base teardown.
            isDestroyed = true
            preloadTask.cancel()
            super.onDestroy()
        }
    }
}
