/*
 * A marker interface with no members.
 */
package listener

interface Listener
