/*
 * A request code paired with optional launch parameters.
 */
package screen

import launch.LaunchParams

class MapRequest(val requestCode: Int, val params: LaunchParams?)
