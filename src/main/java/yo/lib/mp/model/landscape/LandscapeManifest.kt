package yo.lib.mp.model.landscape

import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi

class LandscapeManifest {
    var coverId: String? = null

    /**
     * The landscape's own entries for the Surprises menu.
     */
    var surpriseMenuUi: LandscapeSurpriseMenuUi? = null
}
