package yo.lib.mp.model.landscape

class LandscapeInfo(val id: String) {
    val manifest = LandscapeManifest()

    /**
     * The landscape's manifest has been read.
     */
    var hasManifest = false
}
