/*
 * At process start, attaches the application to Host and initialises Host with a new HostModel;
 * configuration changes are passed on to Host.
 */
package yo.host

import android.app.Application
import android.content.res.Configuration
import app.services.Host
import hostmodel.HostModel

class YoWindowApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Host.attachApplication(this)
        Host.initWithModel(HostModel())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Host.handleConfigurationChange(newConfig)
    }
}
