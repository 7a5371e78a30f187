package app.services

import billingimpl.BillingServiceImpl
import billing.BillingService
import yo.lib.mp.model.billing.BillingServiceFactory

class AppBillingServiceFactory : BillingServiceFactory() {

    /**
     * Every call returns a new BillingServiceImpl for the id.
     */
    override fun createBillingService(id: String): BillingService {
        return BillingServiceImpl(id)
    }
}
