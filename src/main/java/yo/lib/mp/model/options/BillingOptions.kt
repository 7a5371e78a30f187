package yo.lib.mp.model.options

object BillingOptions {
    var isInvalid = false

    fun invalidate() {
        isInvalid = true
    }
}
