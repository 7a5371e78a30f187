/*
 * A mutable Boolean box, false until set, that lambdas can write.
 */
package values

class BoolHolder {
    var value = false
}
