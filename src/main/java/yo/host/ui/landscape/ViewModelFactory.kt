/*
 * Provides one shared, lazily made view model factory: the landscape organizer view model comes
 * from OrganizerFactory, and every other class is built through its public no-argument
 * constructor.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import support.OrganizerFactory
import tj.LandscapeOrganizerViewModel

class ViewModelFactory : ViewModelProvider.Factory {
  companion object {
    val instance: ViewModelFactory
      get() {
        return factory.value
      }

    /**
     * Kotlin's lazy is synchronized by default, so every caller gets the same single instance.
     */
    private val factory = lazy { ViewModelFactory() }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return if (modelClass == LandscapeOrganizerViewModel::class.java) {
      OrganizerFactory.instance.create(modelClass) as T
    } else {
      // Throws NoSuchMethodException when the class has no public no-argument constructor.
      modelClass.getConstructor().newInstance() as T
    }
  }
}
