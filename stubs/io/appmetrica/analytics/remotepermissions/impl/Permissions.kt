// Stand-ins for AppMetrica's remote permissions model (a_2) and its proto (f_2) (the SDK is not served).
package io.appmetrica.analytics.remotepermissions.impl

class a_2(val a: Set<String>)

class f_2 {
    var a: Array<ByteArray>? = null
}
