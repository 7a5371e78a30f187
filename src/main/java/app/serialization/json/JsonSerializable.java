/*
 * A kotlinx Encoder and CompositeEncoder that also exposes a JsonDescriptor and a JsonElement.
 */
package app.serialization.json;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;

public interface JsonSerializable extends Encoder, CompositeEncoder {
   JsonDescriptor getDescriptor();

   JsonElement getElement();
}
