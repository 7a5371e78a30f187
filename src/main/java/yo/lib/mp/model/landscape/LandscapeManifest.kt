package yo.lib.mp.model.landscape

class LandscapeManifest {
    var coverId: String? = null

    /**
     * The landscape's own entries for the Surprises menu.
     */
    var surpriseMenuUi: LandscapeSurpriseMenuUi? = null
}

class LandscapeSurpriseMenuUi(val children: List<Item>) {
    class Item(val id: String, val label: String, val emoji: String)
}
