/*
 * Holds one PurchaseRepository, exposed through @JvmField as a plain public field without a
 * getter.
 */
package billing.purchase

import repository.PurchaseRepository

class PurchaseRepositoryHolder(@JvmField val repository: PurchaseRepository)
