/*
 * Converts between a_2, which holds a set of strings, and f_2, which holds an array of byte
 * arrays, in both directions.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c_2 : ProtobufConverter<a_2, f_2> {

    override fun fromModel(model: a_2): f_2 {
        return f_2().apply {
            a = model.a.map {
                it.toByteArray()
            }.toTypedArray()
        }
    }

    override fun toModel(proto: f_2): a_2 {
        // A null array gives an empty set, and duplicate entries merge into one.
        val permissions = proto.a?.map {
            String(it)
        }?.toSet() ?: emptySet()
        return a_2(permissions)
    }

}
