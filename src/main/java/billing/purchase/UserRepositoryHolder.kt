/*
 * Holds one UserRepository, exposed through @JvmField as a plain public field without a getter.
 */
package billing.purchase

import repository.UserRepository

class UserRepositoryHolder(@JvmField val repository: UserRepository)
