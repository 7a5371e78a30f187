/*
 * Holds one PaymentRepository, exposed through @JvmField as a plain public field without a getter.
 */
package billing.purchase

import repository.PaymentRepository

class PaymentRepositoryHolder(@JvmField val repository: PaymentRepository)
