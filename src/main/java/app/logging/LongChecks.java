package app.logging;

public abstract class LongChecks {
    public static final boolean isNonNegativeAligned(Long l) {
        boolean result = false;
        // Null and negative values give false and zero gives true. Any other value is true only
        // when its lowest bit is 0.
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
        if (((int) longValue & 1) == 0) {
            result = true;
        }
        return result;
    }
}
