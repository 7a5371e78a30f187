/*
 * A base event that carries only a type string.
 */
package rs.core.event

open class Event(val type: String)
