/*
 * Function that looks up a product's type by id through the shared product type repository.
 */
package billing.purchase

class ProductTypeQuery(@JvmField val holder: PurchaseRepositories) : (String) -> Any {
    override fun invoke(productId: String): Any =
        holder.productTypeRepository.getProductType(productId)
}
