/*
 * Three ordered save and restore steps carrying codes 1, 2 and 3; the entries list is built once
 * from values().
 */
package app.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SaveRestoreStep {
    SAVE_LANDSCAPE(1),
    MIGRATION(2),
    RESTORATION(3);

    private final int code;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    SaveRestoreStep(int code) {
        this.code = code;
    }

}
