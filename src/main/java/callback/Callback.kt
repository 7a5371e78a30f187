package callback

/**
 * Receives the outcome of a billing request.
 */
interface Callback
