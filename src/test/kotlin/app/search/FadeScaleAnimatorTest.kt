/*
 * Checks that the fade-and-scale animator zooms a view to its target scale over its duration when
 * focused, and that an immediate unfocus snaps back to scale 1 with a dimmed alpha when alpha use
 * is on.
 */
package app.search

import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.AppTest

class FadeScaleAnimatorTest : AppTest() {
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun focusZoomsTheViewOverTheDuration() {
        val animator = FadeScaleAnimator(view, 1.2f, 300)
        animator.animate(true, false)
        // Idling 400 ms outlasts the 300 ms duration, so the animation has finished before the
        // scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        assertEquals(1.2f, view.scaleX, 0.0001f)
        assertEquals(1.2f, view.scaleY, 0.0001f)
    }

    @Test
    fun immediateUnfocusJumpsToRestWithTheDimmedAlpha() {
        val animator = FadeScaleAnimator(view, 1.2f, 300)
        animator.useAlpha = true
        // An immediate focus sets full alpha at once, without the looper running.
        animator.animate(true, true)
        assertEquals(1f, view.alpha, 0.0001f)

        animator.animate(false, true)
        assertEquals(1f, view.scaleX, 0.0001f)
        // When alpha use is on, an unfocused view rests at alpha 0.8 and scale 1.
        assertEquals(0.8f, view.alpha, 0.0001f)
    }
}
