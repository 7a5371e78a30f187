package billing.purchase

import repository.PaymentRepository

/**
 * Exposed as a Java field through JvmField, with no getter.
 */
class RepositoryHolder3(@JvmField val repository: PaymentRepository)
