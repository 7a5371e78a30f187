// Stand-ins for the RuStore billing SDK's repositories (the SDK is not served): what they hold is given to them, as
// the SDK's own sign-in and payment screens would; nothing is fetched.
package repository

import android.content.Context
import android.content.pm.PackageManager
import model.AuthorizationInfo

class RuStoreInstallStatusRepository(private val context: Context) {
    fun getInstallStatus(): Boolean = try {
        context.packageManager.getPackageInfo("ru.vk.store", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

class AuthorizationDataSource {
    var authorizationInfo: AuthorizationInfo? = null
}

class RustoreAuthorizationInfoRepository(val dataSource: AuthorizationDataSource)

class WebAuthorizationInfoRepository {
    var info: AuthorizationInfo? = null

    fun getAuthorizationInfo(): AuthorizationInfo? = info
}

fun interface TimeProvider {
    fun getSystemTimestamp(): Long
}

class SystemTimeRepository(val timeProvider: TimeProvider)

class SdkInfoRepository

class PurchaseRepository

class PaymentRepository

class UserRepository
