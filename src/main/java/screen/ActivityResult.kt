package screen

import launch.LaunchParams

/**
 * A screen's answer to a request: its codes and, where it gave any, its extras.
 */
class ActivityResult(val requestCode: Int, val resultCode: Int) {
    /**
     * Stays null when the returned intent carries no extras.
     */
    var params: LaunchParams? = null

    @JvmField
    var url: String? = null
}
