/*
 * Hosts the landscape organizer fragment and turns the result from its view model into the
 * activity result. A fragment already present in the placeholder is hooked in onHostCreated; one
 * built by createFragment is hooked when its attachEvent fires. Either way the result listener
 * finishes the activity with a result code and an intent carrying the result.
 */
package yo.host.ui.landscape

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import rs.core.event.EventListener
import app.services.Host
import support.ResultIntents
import app.ui.BaseActivity
import tj.LandscapeOrganizerViewModel
import yo.app.R
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class LandscapeOrganizerActivity : BaseActivity(Host.appReadiness, R.id.fragment_placeholder) {
  /**
   * Assigned in observeViewModel; reading it before a fragment is hooked throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var viewModel: LandscapeOrganizerViewModel

  override fun onHostCreated(savedInstanceState: Bundle?) {
    setContentView(R.layout.landscape_organizer_activity)
    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_placeholder)
    if (fragment != null) {
      observeViewModel(fragment)
    }
  }

  override fun createFragment(savedInstanceState: Bundle?): LandscapeOrganizerFragment {
    val fragment = LandscapeOrganizerFragment()
    // The launching intent's extras become the fragment's arguments.
    fragment.arguments = intent.extras
    fragment.attachEvent.add(object : EventListener<Fragment> {
      override fun onEvent(value: Fragment) {
        observeViewModel(value)
      }
    })
    return fragment
  }

  private fun observeViewModel(fragment: Fragment) {
    // The view model is scoped to the fragment and built through the shared ViewModelFactory.
    val vm = ViewModelProvider(fragment, ViewModelFactory.instance).get(LandscapeOrganizerViewModel::class.java)
    vm.setResultListener { r -> onResultReceived(r) }
    viewModel = vm
  }

  private fun onResultReceived(r: LandscapeOrganizerResult) {
    finishWithResult(r)
  }

  private fun finishWithResult(r: LandscapeOrganizerResult) {
    val data = Intent()
    ResultIntents.put(r, data)
    // The result code comes from toResultCode, and the data intent carries r as written by
    // ResultIntents.
    setResultAndFinish(toResultCode(r), data)
  }

  protected fun setResultAndFinish(resultCode: Int, data: Intent) {
    setResult(resultCode, data)
    finish()
  }

  /**
   * Maps 10 to RESULT_OK (-1) and 11 to RESULT_CANCELED (0); any other code passes unchanged, so 5
   * stays 5.
   */
  private fun toResultCode(r: LandscapeOrganizerResult): Int {
    return when (r.resultCode) {
      10 -> RESULT_OK
      11 -> RESULT_CANCELED
      else -> r.resultCode
    }
  }
}
