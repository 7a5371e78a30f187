/*
 * Static-field alias of the ic_restore drawable resource id.
 */
package commonres

import yo.app.R

object CommonDrawables {
    @JvmField val ic_restore = R.drawable.ic_restore
}
