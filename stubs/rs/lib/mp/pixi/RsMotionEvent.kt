// Stand-in for the landscape renderer's touch event (rs.lib.mp.pixi), which is not rebuilt: a point of the stage.
package rs.lib.mp.pixi

class RsMotionEvent(val x: Float, val y: Float)
