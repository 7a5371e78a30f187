/*
 * Mutable rectangle given by four public float edge coordinates, with no checks.
 */
package app.geometry;

public final class BoundsRect {
   public float left;
   public float top;
   public float right;
   public float bottom;
}
