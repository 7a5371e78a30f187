/*
 * An interface with no members, so it serves only as a type.
 */
package overlay

interface TileProvider
