/*
 * Wraps a map in a public final field; the reference is stored as given.
 */
package app.review;

import java.util.Map;

public final class StringMapHolder {
    public final Map values;

    public StringMapHolder(Map map) {
        this.values = map;
    }
}
