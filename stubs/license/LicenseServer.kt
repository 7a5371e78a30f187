// Stand-in for the licence server that checks a licence-key coupon: it can't be had here, so it refuses every key.
package license

object LicenseServer {
    fun validate(key: String, callback: (Boolean) -> Unit) {
        callback(false)
    }
}
