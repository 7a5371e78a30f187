/*
 * Tests whether a boxed long is present, non-negative and passes a further check.
 */
package app.logging;

public abstract class LongChecks {
    public static final boolean isNonNegativeAligned(Long l) {
        boolean result = false;
        // Null and negative values both give false. Zero gives true without running the further
        // check.
        if (l == null) {
            return false;
        }
        long longValue = l.longValue();
        if (longValue < 0) {
            return false;
        }
        if (longValue == 0) {
            return true;
        }
        // For a positive value, the result is true only when this call returns 0.
        if (a9.d_2.b.j(longValue) == 0) {
            result = true;
        }
        return result;
    }
}
