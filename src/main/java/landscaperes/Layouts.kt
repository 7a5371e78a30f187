/*
 * Exposes the category actions layout resource id as a static field.
 */
package landscaperes

import yo.app.R

object Layouts {
    @JvmField val category_actions = R.layout.category_actions
}
