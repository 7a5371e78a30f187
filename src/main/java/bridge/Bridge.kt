/*
 * Holds process-wide platform parts, each read as null until its setter is called. A later call to
 * a setter replaces the earlier value for every reader, so the platform must set these before the
 * shared code reads them.
 */
package bridge

import yo.host.service.OngoingNotificationController

/**
 * Hands the platform's parts to the shared model code.
 */
object Bridge {
    var activityDelegate: ActivityDelegateBase? = null
        private set
    var landscapeLoader: LandscapeResourceLoaderBase? = null
        private set
    var fileProviderAuthority: String? = null
        private set
    var serviceProvider: ServiceProvider? = null
        private set
    /**
     * Private setters mean each part changes only through its set method.
     */
    var notificationController: OngoingNotificationController? = null
        private set

    fun setActivityDelegate(delegate: ActivityDelegateBase) {
        activityDelegate = delegate
    }

    fun setLandscapeLoader(loader: LandscapeResourceLoaderBase) {
        landscapeLoader = loader
    }

    fun setFileProviderAuthority(authority: String) {
        fileProviderAuthority = authority
    }

    fun setServiceProvider(provider: ServiceProvider) {
        serviceProvider = provider
    }

    fun setNotificationController(controller: OngoingNotificationController) {
        notificationController = controller
    }
}
