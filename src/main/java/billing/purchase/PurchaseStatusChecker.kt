/*
 * Decides whether the user is authorized, choosing between RuStore-side and web authorization info
 * by the mapped install status.
 */
package billing.purchase

import model.AuthorizationStatus
import model.InstallStatusMapper
import repository.RuStoreInstallStatusRepository
import repository.RustoreAuthorizationInfoRepository
import repository.WebAuthorizationInfoRepository
import kotlin.NoWhenBranchMatchedException

class PurchaseStatusChecker(
    @JvmField val ruStoreInstallStatusRepository: RuStoreInstallStatusRepository,
    @JvmField val rustoreAuthorizationInfoRepository: RustoreAuthorizationInfoRepository,
    @JvmField val webAuthorizationInfoRepository: WebAuthorizationInfoRepository
) {

    fun isAuthorized(): Boolean {
        // Index 0 reads the RuStore data source, index 1 reads the web repository, and any other
        // index throws.
        return when (InstallStatusMapper.toIndex(ruStoreInstallStatusRepository.getInstallStatus())) {
            0 -> {
                val dataSource = rustoreAuthorizationInfoRepository.dataSource
                // The data source is locked while its authorization info is read, so the value is
                // taken as one consistent snapshot.
                synchronized(dataSource) {
                    dataSource.authorizationInfo
                }?.isAuthorized?.let(::AuthorizationStatus)?.isAuthorized
            }
            1 -> {
                webAuthorizationInfoRepository.getAuthorizationInfo()?.isAuthorized?.let(::AuthorizationStatus)?.isAuthorized
            }
            else -> throw NoWhenBranchMatchedException()
        } ?: false
    }
}
