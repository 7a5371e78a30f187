package yo.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.services.Host
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * Not a test (surefire skips the name): starts the app under Robolectric, as Android does, and prints the
 * visible views of each window with their ids and texts; -Dlaunch.click clicks the views of the ids named first;
 * -Dlaunch.wait lets that many seconds pass (the landscape ticks its actors) and prints them again, for each value.
 *
 *     mvn -B -q test -Dtest=Launch [-Dlaunch.activity=CLASS] [-Dlaunch.click=ID,...] [-Dlaunch.wait=S,...] [-Dlaunch.png=FILE]
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val name = System.getProperty("launch.activity", "yo.activity.MainActivity")
        // setup() runs create, start and resume. The looper is idled after so that posted work
        // runs.
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowLog.getLogsForTag("Tracer").forEach { println("Tracer: ${it.msg}") }
        println("${activity.javaClass.name}, Host.isLoadFinished() = ${Host.isLoadFinished()}")
        val root = activity.window.decorView
        // Clicks go in the order given, with an idle after each. A name with no view prints null.
        System.getProperty("launch.click")?.split(",")?.forEach { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            println("click #$name: ${activity.findViewById<View>(id)?.performClick()}")
            shadowOf(Looper.getMainLooper()).idle()
        }
        // every window on screen: the activity's, then dialogs and popups
        val views = Class.forName("android.view.WindowManagerGlobal").let { it.getDeclaredField("mViews").apply { isAccessible = true }
            .get(it.getMethod("getInstance").invoke(null)) } as List<*>
        views.forEach { printTree(it as View, "") }
        System.getProperty("launch.wait")?.split(",")?.forEach { seconds ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds.toDouble() * 1000).toLong()))
            println("after ${seconds}s:")
            views.forEach { printTree(it as View, "") }
        }

        System.getProperty("launch.png")?.let { png ->
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote $png (${root.width}x${root.height})")
        }
    }

    private fun printTree(view: View, indent: String) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        // A view with no id (id <= 0), or with an id that has no resource name, prints no id.
        val id = if (view.id <= 0) "" else
            runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = if (view is TextView) " \"${view.text}\"" else ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
