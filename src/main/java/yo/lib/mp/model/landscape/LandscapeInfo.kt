package yo.lib.mp.model.landscape

class LandscapeInfo(val id: String) {
    val manifest = LandscapeManifest()

    /**
     * The landscape's manifest has been read.
     */
    @JvmField
    var hasManifest = false

    companion object {
        /**
         * A landscape the user added, kept in the app's files.
         */
        @JvmStatic
        fun isLocal(id: String): Boolean = id.startsWith("file://")

        @JvmStatic
        fun isContentUrl(id: String): Boolean = id.startsWith("content://")
    }
}
