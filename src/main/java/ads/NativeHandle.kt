/*
 * Abstract wrapper holding an untyped native object plus two mutable integer fields that start at
 * zero.
 */
package ads

abstract class NativeHandle(
    val native: Any
) {
    @JvmField
    var state = 0
    @JvmField
    var flags = 0
}
