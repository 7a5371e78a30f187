/*
 * Declares an empty type with no members or behaviour.
 */
package ads

class AdSize
