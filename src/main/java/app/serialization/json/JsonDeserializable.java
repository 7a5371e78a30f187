/*
 * A kotlinx Decoder and CompositeDecoder that also exposes a JsonDescriptor.
 */
package app.serialization.json;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;

public interface JsonDeserializable extends Decoder, CompositeDecoder {
   JsonDescriptor getDescriptor();
}
