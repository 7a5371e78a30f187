/*
 * Declares an empty tracer feature interface with no members.
 */
package app.logging

interface TracerFeature
