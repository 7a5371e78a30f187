/*
 * Implements AppInfo with no members of its own.
 */
package appinfo

import telemetry.AppInfo

class AppInfoImpl : AppInfo
