package yo.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.ui.ListItem
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import billingimpl.BillingServiceImpl
import app.services.Host
import com.squareup.picasso.Picasso
import location.LocationInfos
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.activity.MainActivity
import yo.lib.mp.model.YoModel

/**
 * Robolectric makes the Application anew for every test, within one process; Android makes it once per process.
 * So each test closes the screens it opened and gives Picasso back its singleton, which it takes once per process,
 * FileProvider forgets the folders of the test before, and
 * androidx.startup forgets what it started (and WorkManager its instance), and the store stand-in and the billing model the purchases and the coupon
 * that the test gave them, and the options the landscape and the places the test picked, and the location manager
 * its selection, the background controller the widgets of the test, and the shared controller its notification.
 */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    /**
     * Every activity started through launch(), so closeAndRelease can take each one down.
     */
    private val opened = ArrayList<ActivityController<out ComponentActivity>>()

    protected fun launchMain(): ActivityController<MainActivity> = launch(MainActivity::class.java, null)

    /**
     * Opens the main screen's menu and chooses the item of that id.
     */
    protected fun chooseFromMenu(activity: MainActivity, itemId: String) {
        activity.findViewById<View>(R.id.overflow_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as ListItem).itemId == itemId }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup() takes the activity to resumed. Going through here rather than Robolectric directly
     * means the activity is closed after the test.
     */
    protected fun <T : ComponentActivity> launch(activity: Class<T>, intent: Intent?): ActivityController<T> =
        Robolectric.buildActivity(activity, intent).setup().also { opened.add(it) }

    @After
    fun closeAndRelease() {
        for (controller in opened) {
            // The state is read once. The steps walk down from resumed so each controller call
            // fits the lifecycle, and an activity the test already destroyed is not destroyed
            // twice.
            val state = controller.get().lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (state != Lifecycle.State.DESTROYED) controller.destroy()
        }
        // Static fields are cleared by name through reflection. If a library renames one,
        // getDeclaredField throws here.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Both fields are cleared. Otherwise the next test would get a WorkManager bound to the
        // previous Application.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Purchases can only be cleared while a service is attached.
        if (YoModel.billingController.isServiceAttached) (YoModel.billingController.service as BillingServiceImpl).purchases.clear()
        YoModel.billingModel.setPurchase(null)
        YoModel.billingModel.coupon = null
        // Only these option keys are removed. Any other key a test sets stays.
        YoModel.options.root.keys.removeAll(listOf("landscapes", "landscapeSelected", "locations", "homeId", "recentLocations", "geoLocationEnabled"))
        LocationInfos.reset()
        YoModel.locationManager.select("#home", false)
        (Host.background.getWidgetControllers() as MutableList).clear()
        // May be null when no shared controller was made.
        Host.sharedResourceController?.stop()
        // Every test starts with these flags false.
        config.BuildFlags.isDevBuild = false
        config.BuildFlags.isStoreShots = false
        config.BuildFlags.isVideoCapture = false
        common.AppFlags.shotMode = false
    }
}
