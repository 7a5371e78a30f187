/*
 * Exposes the add icon drawable resource id as a static field.
 */
package landscaperes

import yo.app.R

object Drawables {
    @JvmField val ic_add = R.drawable.ic_add
}
