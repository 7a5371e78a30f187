package billing

object ServiceId {
    fun googlePlay(): String = "googlePlay"

    fun rustore(): String = "rustore"

    /**
     * The same id as rustore().
     */
    fun rustoreId(): String = rustore()

    fun huawei(): String = "huawei"

    /**
     * The services whose purchases are signed: Play is the primary one, Huawei the secondary.
     */
    fun primary(): String = googlePlay()

    fun secondary(): String = huawei()
}
