/*
 * Checks the sprite scale factor for the default and the sw600dp screen qualifiers; 0.525 is 0.35
 * × 1.5.
 */
package app.scale

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import yo.app.AppTest

class SpriteScaleTest : AppTest() {
    @Test
    fun phoneScale() {
        assertEquals(0.35f, SpriteScale.INSTANCE.scaleFactor, 1e-6f)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletScaleIsHalfAgainLarger() {
        assertEquals(0.525f, SpriteScale.INSTANCE.scaleFactor, 1e-6f)
    }
}
