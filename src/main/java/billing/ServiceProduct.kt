package billing

/**
 * A product of a store that lists its products itself.
 */
class ServiceProduct(val sku: String)

object SkuType {
    /**
     * The store's product types: subscriptions and one-time in-app products.
     */
    const val SUBS = "subs"
    const val INAPP = "inapp"
}

/**
 * How a new subscription replaces the current one.
 */
enum class PlanChangeMode {
    UPGRADE,
}
