package yo.lib.mp.model.landscape

class LandscapeManager {
    var randomController: AndroidRandomLandscapeController? = null
    var diskRepo: LandscapeDiskRepository? = null
}
