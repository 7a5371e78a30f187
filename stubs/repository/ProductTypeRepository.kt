package repository

/**
 * Stand-in for the payment SDK's product type lookup: the types that the store reported, by product id.
 * An id the store never reported has no type, and asking for it throws.
 */
class ProductTypeRepository {
    val productTypes = HashMap<String, Any>()

    fun getProductType(productId: String): Any = productTypes[productId] ?: throw NoSuchElementException(productId)
}
