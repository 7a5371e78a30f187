/*
 * Hosts the advanced settings fragment in the activity's content view. The fragment gets its view
 * model from AdvancedSettingsViewModel and handles clicks by preference key, matched ignoring
 * case. Two keys finish the activity with a result code for the caller; the others open a root
 * domain chooser or the blocked commenters screen.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import features.BuildFeatures
import commentsui.BlockedCommentersExtras
import domains.RootDomainChooser
import app.services.Host
import app.ui.BaseActivity
import locale.Strings
import settingsmodel.AdvancedSettingsViewModel
import settingsmodel.SettingsViewModel
import settingsui.BasePreferenceFragment
import yo.app.R
import yo.host.ui.options.comments.BlockedCommentersActivity

class AdvancedActivity : BaseActivity(Host.appReadiness, android.R.id.content) {
  override fun onHostCreated(savedInstanceState: Bundle?) {
    title = Strings.translate("Advanced")
  }

  override fun createFragment(savedInstanceState: Bundle?): Fragment {
    return AdvancedSettingsFragment()
  }

  class AdvancedSettingsFragment : BasePreferenceFragment(R.xml.advanced_settings) {
    override fun getViewModel(): SettingsViewModel {
      // Scoped to this fragment, so the view model lives as long as the fragment does.
      return ViewModelProvider(this).get(AdvancedSettingsViewModel::class.java)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
      var handled = false
      val key = preference.key
      val activity = requireActivity()
      if ("send_report".equals(key, true)) {
        handled = true
        // The result is still set and the activity still closes when toasts are suppressed.
        if (!BuildFeatures.isToastSuppressed()) {
          Toast.makeText(requireActivity(), Strings.translate("Thank you!"), Toast.LENGTH_SHORT).show()
        }
        // Result 5 answers the send_report key and 8 the advertising key, for whoever started this
        // activity to act on.
        activity.setResult(5)
        activity.finish()
      } else if ("root_domain".equals(key, true)) {
        handled = true
        RootDomainChooser.show(requireContext())
      } else if ("advertising".equals(key, true)) {
        handled = true
        activity.setResult(8)
        activity.finish()
      } else if ("blocked_accounts".equals(key, true)) {
        handled = true
        startActivity(Intent(requireActivity(), BlockedCommentersActivity::class.java))
      } else if ("banned_accounts".equals(key, true)) {
        handled = true
        // Opens the same screen as blocked_accounts, with the extra telling it to show the banned
        // list instead.
        val intent = Intent(requireActivity(), BlockedCommentersActivity::class.java)
        intent.putExtra(BlockedCommentersExtras.EXTRA_LIST_TYPE, BlockedCommentersExtras.LIST_TYPE_BANNED)
        startActivity(intent)
      }
      // Unrecognized keys return false.
      return handled
    }
  }
}
