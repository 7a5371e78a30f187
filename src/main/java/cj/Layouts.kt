/*
 * Re-exposes four layout resource ids as static fields, so Java callers can use
 * Layouts.landscape_item directly.
 */
package cj

import yo.app.R

object Layouts {
    @JvmField val category_header_item = R.layout.category_header_item
    @JvmField val create_landscape_item = R.layout.create_landscape_item
    @JvmField val landscape_item = R.layout.landscape_item
    @JvmField val random_category_item = R.layout.random_category_item
}
