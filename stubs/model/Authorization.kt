// Stand-ins for the RuStore billing SDK's authorization model (the SDK is not served).
package model

class AuthorizationStatus(val isAuthorized: Boolean)

/**
 * expiresIn in seconds, createdAt in ms.
 */
class AuthorizationToken(val expiresIn: Long, val createdAt: Long)

class AuthorizationInfo(val isAuthorized: Boolean, val token: AuthorizationToken?)

/**
 * Where the user signs in: 0 through the RuStore app when it is installed, 1 on the web when it is not.
 */
object InstallStatusMapper {
    fun toIndex(isRuStoreInstalled: Boolean): Int = if (isRuStoreInstalled) 0 else 1
}
