package app.math

import app.logging.LongChecks
import app.values.ValueSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpersTest {
    @Test
    fun signedSquareKeepsTheSign() {
        assertEquals(-12f, FloatMath.scaleBySignedSquare(-2f, 3f), 0f)
        assertEquals(12f, FloatMath.scaleBySignedSquare(2f, 3f), 0f)
    }

    @Test
    fun spanDeltaIsTheSameEitherWay() {
        assertEquals(2.5f, ValueSpan(0, 3.5f, 10, 1f).valueDelta, 0f)
        assertEquals(2.5f, ValueSpan(0, 1f, 10, 3.5f).valueDelta, 0f)
    }

    @Test
    fun nonNegativeAlignedLongs() {
        assertFalse(LongChecks.isNonNegativeAligned(null))
        assertFalse(LongChecks.isNonNegativeAligned(-2))
        assertTrue(LongChecks.isNonNegativeAligned(0))
        assertTrue(LongChecks.isNonNegativeAligned(4))
        assertFalse(LongChecks.isNonNegativeAligned(5))
    }
}
