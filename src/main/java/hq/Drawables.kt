/*
 * Exposes the card background drawable resource id as a static field.
 */
package hq

import yo.app.R

object Drawables {
    @JvmField val card_background = R.drawable.card_background
}
