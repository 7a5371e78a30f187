/*
 * Checks small numeric and value helpers against fixed inputs: a sign-keeping square, a span's
 * value delta, a long check that must reject null, a fixed honk list, and a proto round trip that
 * must fold duplicate entries.
 */
package app.math

import app.easter.HonkValues
import app.logging.LongChecks
import app.values.ValueSpan
import io.appmetrica.analytics.remotepermissions.impl.a_2
import io.appmetrica.analytics.remotepermissions.impl.c_2
import io.appmetrica.analytics.remotepermissions.impl.f_2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpersTest {
    @Test
    fun signedSquareKeepsTheSign() {
        // The asserted results fit squaring the first argument with its sign kept: -2 gives -4,
        // and -4 × 3 = -12, while 2 gives 12.
        assertEquals(-12f, FloatMath.scaleBySignedSquare(-2f, 3f), 0f)
        assertEquals(12f, FloatMath.scaleBySignedSquare(2f, 3f), 0f)
    }

    @Test
    fun spanDeltaIsTheSameEitherWay() {
        // Both orders of 3.5 and 1 give 2.5, so the delta is the size of the gap whatever the
        // direction.
        assertEquals(2.5f, ValueSpan(0, 3.5f, 10, 1f).valueDelta, 0f)
        assertEquals(2.5f, ValueSpan(0, 1f, 10, 3.5f).valueDelta, 0f)
    }

    @Test
    fun nonNegativeAlignedLongs() {
        // Null and negative values fail and zero passes, while 4 passes and 5 fails.
        assertFalse(LongChecks.isNonNegativeAligned(null))
        assertFalse(LongChecks.isNonNegativeAligned(-2))
        assertTrue(LongChecks.isNonNegativeAligned(0))
        assertTrue(LongChecks.isNonNegativeAligned(4))
        assertFalse(LongChecks.isNonNegativeAligned(5))
    }

    @Test
    fun honksCountTwoFourEightNine() {
        assertArrayEquals(arrayOf("honk-2", "honk-4", "honk-8", "honk-9"), HonkValues.INSTANCE.honks)
    }

    @Test
    fun permissionsSurviveTheProtoOnceEach() {
        val converter = c_2()
        val proto = converter.fromModel(a_2(setOf("location")))
        // The array gets a second copy of the first entry plus a new one, and converting back must
        // yield each value once.
        proto.a = arrayOf(proto.a!![0], "location".toByteArray(), "camera".toByteArray())
        assertEquals(setOf("location", "camera"), converter.toModel(proto).a)
        // An empty proto converts to an empty set.
        assertEquals(emptySet<String>(), converter.toModel(f_2()).a)
    }
}
