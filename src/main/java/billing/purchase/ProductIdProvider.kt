/*
 * Zero-argument function that returns the product id of the pending purchase, failing when no
 * usable id is stored.
 */
package billing.purchase

import ru.rustore.sdk.core.exception.RuStoreException

class ProductIdProvider(@JvmField val holder: PurchaseRepositories) : () -> Any {
    override fun invoke(): Any {
        val repository = holder.pendingPurchaseRepository
        // The read happens while holding the repository's monitor, so it pairs with any writer
        // that locks the same object.
        val productId = synchronized(repository) { repository.productId }
        // Both null and whitespace-only ids, such as "  ", end here with a RuStoreException.
        if (productId == null || productId.isBlank()) {
            throw RuStoreException("Invalid product id")
        }
        return productId
    }
}
