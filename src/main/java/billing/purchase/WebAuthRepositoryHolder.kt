/*
 * Holds one WebAuthorizationInfoRepository, exposed through @JvmField as a plain public field
 * without a getter.
 */
package billing.purchase

import repository.WebAuthorizationInfoRepository

class WebAuthRepositoryHolder(@JvmField val repository: WebAuthorizationInfoRepository)
