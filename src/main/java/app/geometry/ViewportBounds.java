/*
 * Mutable viewport position and size; both anchors start as NaN and both maximum sizes as positive
 * infinity.
 */
package app.geometry;

public final class ViewportBounds {
   public float x;
   public float y;
   public float width;
   public float height;
   public float anchorX = Float.NaN;
   public float anchorY = Float.NaN;
   public float maxWidth = Float.POSITIVE_INFINITY;
   public float maxHeight = Float.POSITIVE_INFINITY;
}
