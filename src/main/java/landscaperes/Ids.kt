/*
 * Exposes four view id resources as static fields for Java callers.
 */
package landscaperes

import yo.app.R

object Ids {
    @JvmField val add = R.id.add
    @JvmField val edit = R.id.edit
    @JvmField val find = R.id.find
    @JvmField val category_buttons_divider = R.id.category_buttons_divider
}
