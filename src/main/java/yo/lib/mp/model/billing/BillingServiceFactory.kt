/*
 * Subclasses create the billing service for a given id.
 */
package yo.lib.mp.model.billing

import billing.BillingService

abstract class BillingServiceFactory {
    abstract fun createBillingService(id: String): BillingService
}
