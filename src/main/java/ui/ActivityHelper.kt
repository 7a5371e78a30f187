/*
 * Wraps an activity and exposes it as a read-only property.
 */
package ui

import android.app.Activity

class ActivityHelper(val activity: Activity)
