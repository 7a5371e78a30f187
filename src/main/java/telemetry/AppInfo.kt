/*
 * A marker interface with no members.
 */
package telemetry

interface AppInfo
