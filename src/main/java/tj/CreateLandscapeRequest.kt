/*
 * Asks the screen to offer landscape creation, using the given alert.
 */
package tj

import ui.AlertData

class CreateLandscapeRequest(@JvmField val alert: AlertData)
