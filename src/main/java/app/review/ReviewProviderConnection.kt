/*
 * Base for connections to the store's review provider. start first checks that the store app is
 * installed, then binds its provider service. On connection, the binder is wrapped in a proxy and
 * handed to the subclass. If either check fails, onFailure is called instead and no binding is
 * attempted or kept.
 */
package app.review

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import ru.rustore.sdk.core.exception.RuStoreException

/**
 * A connection to the store app's review provider, which hands the provider to onConnected.
 */
abstract class ReviewProviderConnection(@JvmField val context: Context) : ServiceConnection {
    abstract fun onConnected(provider: ReviewProviderService)

    abstract fun onFailure(e: RuStoreException)

    fun start() {
        try {
            // Throws NameNotFoundException when the store package isn't installed; the returned
            // info is not used.
            context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            onFailure(RuStoreException("RuStore is not installed"))
            return
        }
        val intent = Intent(PROVIDER).setPackage(STORE_PACKAGE)
        // bindService returns false when no matching service can be bound.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            onFailure(RuStoreException("RuStore review provider is not available"))
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        onConnected(ReviewProviderService.Stub.Proxy(service))
    }

    override fun onServiceDisconnected(name: ComponentName?) = Unit

    companion object {
        const val STORE_PACKAGE = "ru.vk.store"
        const val PROVIDER = "ru.vk.store.provider.review.ReviewProvider"
    }
}
