package location

object LocationInfoCache {
    fun get(id: String): LocationInfo = checkNotNull(LocationInfos.get(id)) { "Unknown location $id" }
}
