/*
 * Multiplies y by x times |x|, keeping the sign of x: x=-2, y=3 gives -12.
 */
package app.math;

public final class FloatMath {
    public static final FloatMath INSTANCE = new FloatMath();

    private FloatMath() {
    }

    public static final float scaleBySignedSquare(float x, float y) {
        return y * x * Math.abs(x);
    }
}
