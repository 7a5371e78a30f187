/*
 * Single-method contract that takes a raw list, a viewport and earlier bounds and returns new
 * BoundsRect bounds.
 */
package app.geometry;

import java.util.ArrayList;

public interface ShapeTransformer {
   BoundsRect transform(ArrayList list, ViewportBounds viewport, BoundsRect oldViewport);
}
