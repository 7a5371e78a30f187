/*
 * Names the platform fade-out animation resource as the exit animation.
 */
package hq

object Anims {
    @JvmField val exit = android.R.anim.fade_out
}
