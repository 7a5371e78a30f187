/*
 * Re-exposes resource ids as static fields, so Java callers read them directly.
 */
package cj

import yo.app.R

object Ids {
    @JvmField val categories_list = R.id.categories_list
    @JvmField val create_button = R.id.create_button
    @JvmField val thumbnail = R.id.thumbnail
}
