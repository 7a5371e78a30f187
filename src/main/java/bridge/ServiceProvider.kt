package bridge

import app.services.ServiceModule

/**
 * The app's services, as the shared model code reaches them.
 */
class ServiceProvider(val services: ServiceModule)
