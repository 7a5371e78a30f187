package app.serialization.json;

import kotlinx.serialization.json.JsonElement;

/**
 * Exposes both the descriptor and a ready JSON element for a value.
 */
public interface JsonSerializable extends w9.e_2, w9.c_2 {
   JsonDescriptor getDescriptor();

   JsonElement getElement();
}
