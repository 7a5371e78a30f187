/*
 * Immutable record of a start and an end, each a time paired with a float value.
 */
package app.values;

public final class ValueSpan {
    private final long endTime;
    private final float endValue;
    private final long startTime;
    private final float startValue;

    public ValueSpan(long startTime, float startValue, long endTime, float endValue) {
        this.startTime = startTime;
        this.startValue = startValue;
        this.endTime = endTime;
        this.endValue = endValue;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final float getEndValue() {
        return this.endValue;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final float getStartValue() {
        return this.startValue;
    }

    /**
     * The absolute difference, ignoring direction: start 3.5 with end 1.0, or the reverse, both
     * give 2.5.
     */
    public final float getValueDelta() {
        return Math.abs(this.startValue - this.endValue);
    }
}
