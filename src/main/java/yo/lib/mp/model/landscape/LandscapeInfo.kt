package yo.lib.mp.model.landscape

class LandscapeInfo(val id: String) {
    val manifest = LandscapeManifest()
}
