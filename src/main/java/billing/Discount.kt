package billing

/**
 * A price cut that the store grants; a null expiration date means it doesn't end.
 */
class Discount(val expirationDate: Long?)
