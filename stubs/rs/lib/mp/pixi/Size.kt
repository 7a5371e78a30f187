// Stand-in for the landscape renderer's size type (rs.lib.mp.pixi), which is not rebuilt: a width and a height.
package rs.lib.mp.pixi

class Size(val width: Int, val height: Int)
