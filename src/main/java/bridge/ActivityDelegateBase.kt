/*
 * Makes an ActivityHelper for a given Activity; each platform supplies the implementation.
 */
package bridge

import android.app.Activity
import ui.ActivityHelper

abstract class ActivityDelegateBase {
    abstract fun create(activity: Activity): ActivityHelper
}
