/*
 * Maps any throwable to UnauthorizedProductType.UNKNOWN, ignoring what the error actually was.
 */
package billing.purchase

import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType

object UnknownProductTypeMapper : (Throwable) -> Any {
    override fun invoke(throwable: Throwable): Any = UnauthorizedProductType.UNKNOWN
}
