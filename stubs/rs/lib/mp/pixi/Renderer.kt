// Stand-in for the landscape's GL renderer, which is not rebuilt: it is known by its name.
package rs.lib.mp.pixi

open class Renderer(val name: String)
