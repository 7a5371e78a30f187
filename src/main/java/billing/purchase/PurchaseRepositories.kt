/*
 * Groups the pending purchase and product type repositories so one object can be handed to
 * ProductIdProvider and ProductTypeQuery.
 */
package billing.purchase

import repository.PendingPurchaseRepository
import repository.ProductTypeRepository

class PurchaseRepositories(
    @JvmField val pendingPurchaseRepository: PendingPurchaseRepository,
    @JvmField val productTypeRepository: ProductTypeRepository
)
