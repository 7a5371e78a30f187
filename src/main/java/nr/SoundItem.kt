package nr

import rs.core.event.ObservableValue

/**
 * A settings row whose value is a volume from 0 to 100.
 */
class SoundItem(key: String, title: String, val property: ObservableValue<Int>) : SettingsItem(key, title)
