package stage

import rk.Landscape

/**
 * A scene's stage: the landscape it shows.
 */
class Stage {
    /**
     * Null while the stage shows no landscape.
     */
    var landscape: Landscape? = null
}
