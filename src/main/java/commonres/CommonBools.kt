/*
 * Static-field alias of the allow_force_dark boolean resource id.
 */
package commonres

import yo.app.R

object CommonBools {
    @JvmField
    val allow_force_dark = R.bool.allow_force_dark
}
