package yo.lib.mp.model.landscape

class LandscapeInfo(val id: String) {
    /**
     * JvmField lets Java read the field directly; getManifest returns this same object.
     */
    @JvmField
    val manifest = LandscapeManifest()

    fun getManifest(): LandscapeManifest = manifest

    /**
     * The landscape's manifest has been read.
     */
    @JvmField
    var hasManifest = false

    /**
     * The checks look only at the id string, never at the disk or the network.
     */
    companion object {
        /**
         * A landscape the user added, kept in the app's files.
         */
        fun isNative(id: String): Boolean = id in NativeLandscapeIds.IDS

        /**
         * A landscape of the landscape server, by its url.
         */
        fun isRemote(id: String): Boolean = id.startsWith("http://") || id.startsWith("https://")

        @JvmStatic
        fun isLocal(id: String): Boolean = id.startsWith("file://")

        @JvmStatic
        fun isContentUrl(id: String): Boolean = id.startsWith("content://")
    }
}
