/*
 * Holder class constructed from an SdkInfoRepository; it declares no properties or methods.
 */
package billing.purchase

import repository.SdkInfoRepository

class SdkInfoRepositoryHolder(repository: SdkInfoRepository)
