/*
 * Holds the app's shared model parts in one object: options, landscapes, locations, license, ads
 * and billing. remoteConfig must be set before it is first read. start updates the unlimited
 * state, then starts the billing controller.
 */
package yo.lib.mp.model

import app.services.Host
import rs.core.task.TaskAsyncAccess
import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.billing.BillingServiceFactory
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.license.LicenseManager
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.SaveWatcher
import yo.lib.mp.model.options.YoOptions

object YoModel {
    val options = YoOptions()
    val saveWatcher = SaveWatcher()
    val landscapeManager = LandscapeManager()
    val locationManager = LocationManager()
    val licenseManager = LicenseManager()
    val ad = AdModel()
    /**
     * lateinit: reading it before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: YoRemoteConfig
    val billingModel = BillingModel()
    val billingController = BillingController()
    var billingServiceFactory: BillingServiceFactory? = null

    fun requireBillingController(): BillingController = billingController

    /**
     * Ready once the host has loaded the model.
     */
    fun buildAsyncAccess(): TaskAsyncAccess = TaskAsyncAccess(Host.startLoad(null))

    fun start() {
        licenseManager.updateUnlimited()
        billingController.start()
    }
}
