package billing.purchase

import repository.UserRepository

/**
 * Exposed as a Java field through JvmField, with no getter.
 */
class RepositoryHolder4(@JvmField val repository: UserRepository)
