/*
 * Supplies billing: every id yields a new BillingServiceImpl, and the id itself is ignored.
 */
package app.services

import billingimpl.BillingServiceImpl
import billing.BillingService
import yo.lib.mp.model.billing.BillingServiceFactory

class AppBillingServiceFactory : BillingServiceFactory() {

    override fun createBillingService(id: String): BillingService {
        return BillingServiceImpl()
    }
}
