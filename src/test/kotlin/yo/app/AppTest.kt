package yo.app

import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import yo.activity.MainActivity

/**
 * Robolectric makes the Application anew for every test, within one process; Android makes it once per process.
 * So each test closes the screens it opened and gives Picasso back its singleton, which it takes once per process, and
 * androidx.startup forgets what it started.
 */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    private val opened = ArrayList<ActivityController<MainActivity>>()

    protected fun launchMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }

    @After
    fun closeAndRelease() {
        for (controller in opened) {
            val state = controller.get().lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (state != Lifecycle.State.DESTROYED) controller.destroy()
        }
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
}
