/*
 * An AlertData that also carries the text a progress dialog shows.
 */
package tj

import ui.AlertData

class ProgressDialogState(@JvmField val text: String) : AlertData()
