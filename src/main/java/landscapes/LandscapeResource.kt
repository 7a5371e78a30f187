package landscapes

/**
 * Where a landscape's files are: the asset folder of a built-in one.
 */
class LandscapeResource(val landscapeId: String, val path: String)
