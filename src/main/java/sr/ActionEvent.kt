package sr

import launch.LaunchParams

/**
 * An action the organizer's screen runs for its view model: its id (also the request code), a url and parameters.
 */
class ActionEvent(@JvmField val id: Int, @JvmField val url: String? = null, @JvmField val params: LaunchParams? = null) {
    /**
     * Lets callers pass params without a url. The url stays null.
     */
    constructor(id: Int, params: LaunchParams) : this(id, null, params)
}
