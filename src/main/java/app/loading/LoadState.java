/*
 * Four loading states: default, loading, loaded and error. The entries list is built once from
 * values() when the enum class is initialised.
 */
package app.loading;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadState {
    STATE_DEFAULT,
    STATE_LOADING,
    STATE_LOADED,
    STATE_ERROR;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
