/*
 * Declares an empty Stats class with no members.
 */
package stats

class Stats
