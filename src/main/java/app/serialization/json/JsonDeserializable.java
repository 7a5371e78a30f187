package app.serialization.json;

/**
 * Reading counterpart: only a descriptor is exposed, no JSON element.
 */
public interface JsonDeserializable extends w9.f_2, w9.d_2 {
   JsonDescriptor getDescriptor();
}
