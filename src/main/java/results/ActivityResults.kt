package results

import android.content.Intent
import bundles.BundleMapper
import launch.LaunchParams
import screen.ActivityResult

object ActivityResults {
    /**
     * Hands the returned intent's extras on with the result.
     */
    fun handle(result: ActivityResult, data: Intent?) {
        // With no intent or no extras, result.params is left as it was.
        val extras = data?.extras ?: return
        result.params = LaunchParams(BundleMapper.toMap(extras))
    }
}
