package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

object UiOptions {
    object Hud {
        object locationSearchController {
            /**
             * The keyboard was open when the location search was last left.
             */
            var isKeyboardVisible: Boolean
                get() = YoModel.options.root["locationSearchKeyboard"]?.jsonPrimitive?.booleanOrNull ?: false
                set(value) {
                    YoModel.options.root["locationSearchKeyboard"] = JsonPrimitive(value)
                    YoModel.options.apply()
                }
        }
    }
}
