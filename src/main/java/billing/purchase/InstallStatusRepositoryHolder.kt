/*
 * Holds one WebAuthorizationInfoRepository, exposed through @JvmField as a plain public field
 * without a getter.
 */
package billing.purchase

import repository.WebAuthorizationInfoRepository

class InstallStatusRepositoryHolder(@JvmField val repository: WebAuthorizationInfoRepository)
