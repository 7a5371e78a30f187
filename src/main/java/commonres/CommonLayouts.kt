/*
 * Static-field alias of the list_item layout resource id.
 */
package commonres

import yo.app.R

object CommonLayouts {
    @JvmField
    val list_item = R.layout.list_item
}
