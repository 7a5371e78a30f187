/*
 * Makes SettingsViewModel another name for mr.BaseSettingsViewModel, so settings code can share
 * one type.
 */
package settingsmodel

typealias SettingsViewModel = mr.BaseSettingsViewModel
