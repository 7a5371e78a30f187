/*
 * The build flavors, of which FREE is the only one declared.
 */
package features

enum class Flavor {
    FREE,
}
