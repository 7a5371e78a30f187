package files

/**
 * Different urls can map to one name: "a/b" and "a?b" both give "a_b".
 */
object UrlFileNames {
    /**
     * The name a downloaded url's file is cached under: the url with every character but letters, digits, dots and
     * dashes made "_".
     */
    fun toFileName(url: String): String = url.replace(Regex("[^A-Za-z0-9.-]"), "_")
}
