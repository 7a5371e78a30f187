package status

/**
 * How a post went: under way, failed, or done.
 */
enum class Result { PROGRESS, ERROR, SUCCESS }

/**
 * A message to the user, of a kind that tells how long it shows.
 */
class StatusMessage(val message: String, val kind: Kind) {
    enum class Kind { INFO, ERROR }
}
