/*
 * The main screen: sets its layout and toolbar once the host is created, puts MainFragment in
 * main_container, and reports visibility to Host.
 */
package yo.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.main.MainFragment
import app.services.Host
import app.ui.BaseActivity
import yo.app.R

class MainActivity : BaseActivity(Host.appReadiness, R.id.main_container) {
    override fun onHostCreated(savedState: Bundle?) {
        setContentView(R.layout.main_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    override fun createFragment(savedState: Bundle?): Fragment = MainFragment()

    override fun onStart() {
        super.onStart()
        Host.onVisibilityStart()
    }

    override fun onStop() {
        // Host is told before super.onStop here, while in onStart it is told after super.onStart.
        Host.onVisibilityEnd(true)
        super.onStop()
    }
}
