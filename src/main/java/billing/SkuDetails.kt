package billing

/**
 * A product as the store lists it.
 */
open class SkuDetails(val sku: String, val price: String, val introductoryPrice: String?)
