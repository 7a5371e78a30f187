package screen

import launch.LaunchParams

/**
 * A view model's request that its screen open another: code 1 the current weather, 2 the forecast.
 */
class OpenActivityRequest(val code: Int, val payload: LaunchParams)
