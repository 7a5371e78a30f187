package repository

/**
 * Stand-in for the payment SDK's store of the purchase in progress: it holds the product id being bought.
 */
class PendingPurchaseRepository {
    var productId: String? = null
}
