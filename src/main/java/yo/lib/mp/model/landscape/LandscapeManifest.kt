package yo.lib.mp.model.landscape

class LandscapeManifest {
    var coverId: String? = null
}
