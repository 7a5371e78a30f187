package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SeekBarPreference

/**
 * The sound volume row: a seek bar from 0 to 100.
 */
class SoundPreference(context: Context, attrs: AttributeSet?) : SeekBarPreference(context, attrs) {
    /**
     * Reads and writes the seek bar's own value, with no conversion.
     */
    var soundValue: Int
        get() = value
        set(value) {
            this.value = value
        }
}
