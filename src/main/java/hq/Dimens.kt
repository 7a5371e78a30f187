/*
 * Exposes the item spacing dimension resource id as a static field.
 */
package hq

import yo.app.R

object Dimens {
    @JvmField val item_spacing = R.dimen.item_spacing
}
