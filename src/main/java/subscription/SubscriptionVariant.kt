package subscription

enum class VariantType {
    MONTH,
    YEAR,
    LIFETIME,
    TEMPORARY_UNLIMITED,
    UNLOCK_FOR_COUPON,
    BACK_TO_FREE,
}

/**
 * A choice on the subscription screen. The screen shows the title as the duration, the subtitle as the summary, and
 * the regular price, struck through, where it differs from the price.
 */
class SubscriptionVariant(val type: VariantType, val isSelected: Boolean) {
    var title = ""
    var subtitle: String? = null
    var price: String? = null
    var regularPrice: String? = null
    var terms = ""
    var isBuyEnabled = false

    val duration: String
        get() = title
    val summary: String
        get() = subtitle ?: ""
    val oldPrice: String
        get() = if (regularPrice != price) regularPrice ?: "" else ""

    /**
     * Shows the type only, not the titles or the prices.
     */
    override fun toString(): String = "SubscriptionVariant($type)"
}

class PagerItem(val index: Int, val title: String, val text: String)
