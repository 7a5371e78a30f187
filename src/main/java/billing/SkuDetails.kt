package billing

/**
 * A product as the store lists it; amounts in millionths of the currency's unit.
 */
interface SkuDetails {
    val sku: String
    val price: String?
    val priceAmountMicros: Long
    val currency: String
    val introductoryPrice: String?
    val introductoryPriceAmountMicros: Long

    /**
     * The amount in micros, unchanged: 1.99 is 1990000.
     */
    val priceAmount: Long
        get() = priceAmountMicros
}
