/*
 * Returns the stored web authorization token only while enough of its lifetime remains, using the
 * current system timestamp.
 */
package billing.purchase

import model.AuthorizationToken
import repository.SystemTimeRepository
import repository.WebAuthorizationInfoRepository

class TokenValidityChecker(
    @JvmField val webAuthorizationInfoRepository: WebAuthorizationInfoRepository,
    @JvmField val systemTimeRepository: SystemTimeRepository
) {

    /**
     * Если до истечения токена меньше 1 минуты, то возвращается null.
     */
    fun getValidAuthorizationInfo(): AuthorizationToken? = systemTimeRepository.timeProvider.getSystemTimestamp().let { timestamp ->
        webAuthorizationInfoRepository.getAuthorizationInfo()?.token?.takeIf {
            // Elapsed milliseconds become whole seconds before comparing with expiresIn; for
            // example, expiresIn 3600 and 3,550,000 ms elapsed leave 50 seconds, so null.
            it.expiresIn - (timestamp - it.createdAt) / 1000 >= 60L
        }
    }
}
