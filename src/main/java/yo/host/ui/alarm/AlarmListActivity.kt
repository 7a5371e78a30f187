/*
 * Lists the alarms from Alarms, one row each with its id and a translated On or Off; the rows are
 * read once, when the host is created.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import alarm.Alarms
import app.services.Host
import app.ui.BaseActivity
import locale.Strings

/**
 * The alarm clocks the options hold, on or off.
 */
class AlarmListActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Alarm Clock")
        // An enabled alarm with id "3" shows as "3 - On", with On translated.
        val rows = Alarms.getAlarms().map { (id, alarm) -> id + " - " + Strings.translate(if (alarm.isEnabled) "On" else "Off") }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        setContentView(list)
    }

    companion object {
        /**
         * Opens this screen from the given activity.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }
    }
}
