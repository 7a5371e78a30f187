/*
 * Declares an empty JSON descriptor interface with no members.
 */
package app.serialization.json

interface JsonDescriptor
