package yo.lib.mp.model.landscape.ui

class LandscapeSurpriseMenuItem(@JvmField val id: String, @JvmField val label: String, val emoji: String)
