/*
 * Exposes app color resource ids as static fields for Java callers.
 */
package hq

import yo.app.R

object Colors {
    @JvmField val icon_tint = R.color.icon_tint
    @JvmField val toolbar_background = R.color.toolbar_background
}
