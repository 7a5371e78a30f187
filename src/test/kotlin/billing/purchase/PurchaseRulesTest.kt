/*
 * Checks four purchase and update rules. It tests how much lifetime an authorization token needs
 * left and which sign-in decides authorization when RuStore is absent. It also checks how RuStore
 * update statuses are narrowed and where the menu's rate item sends the user.
 */
package billing.purchase

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.ui.ListItem
import appupdate.RustoreAppUpdateInfo
import model.AuthorizationInfo
import model.AuthorizationToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.AuthorizationDataSource
import repository.RuStoreInstallStatusRepository
import repository.RustoreAuthorizationInfoRepository
import repository.SystemTimeRepository
import repository.WebAuthorizationInfoRepository
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import yo.app.AppTest
import yo.app.R

class PurchaseRulesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aTokenNeedsAMinuteLeft() {
        val web = WebAuthorizationInfoRepository()
        web.info = AuthorizationInfo(true, AuthorizationToken(3600, 0))
        // The token lasts 3600 s from time 0. At 3,545,000 ms only 55 s remain and it is refused;
        // at 3,540,000 ms exactly 60 s remain and it passes.
        assertNull(TokenValidityChecker(web, SystemTimeRepository { 3_545_000 }).getValidAuthorizationInfo())
        assertEquals(3600L, TokenValidityChecker(web, SystemTimeRepository { 3_540_000 }).getValidAuthorizationInfo()?.expiresIn)
    }

    @Test
    fun withoutRuStoreTheWebSignInDecides() {
        val web = WebAuthorizationInfoRepository()
        // Only the web repository changes below, so it alone moves the result from false to true.
        val checker = PurchaseStatusChecker(RuStoreInstallStatusRepository(app), RustoreAuthorizationInfoRepository(AuthorizationDataSource()), web)
        assertFalse(checker.isAuthorized())
        // An authorized info with no token is enough.
        web.info = AuthorizationInfo(true, null)
        assertTrue(checker.isAuthorized())
    }

    @Test
    fun ruStoreUpdateAvailabilityKeepsOnlyNoneAndAvailable() {
        assertEquals(2, RustoreAppUpdateInfo(AppUpdateInfo(2, 0, emptySet())).updateAvailability)
        // Status 2 passes through unchanged, while 3 is narrowed to 0.
        assertEquals(0, RustoreAppUpdateInfo(AppUpdateInfo(3, 0, emptySet())).updateAvailability)
        // the immediate type is allowed without asking the store
        assertTrue(RustoreAppUpdateInfo(AppUpdateInfo(2, 0, emptySet())).isUpdateTypeAllowed(1))
        assertFalse(RustoreAppUpdateInfo(AppUpdateInfo(2, 0, emptySet())).isUpdateTypeAllowed(0))
    }

    @Test
    fun rateWithoutTheStoreAppOpensTheStorePage() {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.overflow_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val ids = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ListItem).itemId }
        // The rate item is clicked at the position where its id was found, so the test does not
        // depend on the menu's order.
        list.performItemClick(null, ids.indexOf("rate"), 0)
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Without the store app, a plain VIEW intent to the app's store page is started.
        assertEquals("https://www.rustore.ru/catalog/app/yo.app", intent.dataString)
    }
}
