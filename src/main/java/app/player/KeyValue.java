/*
 * Pairs an immutable string key and value with a selection flag that starts true and is the only
 * field that can change after construction.
 */
package app.player;

public class KeyValue {
    public final String key;
    public final String value;
    public boolean selected = true;

    public KeyValue(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public static KeyValue create(String key, String value) {
        return new KeyValue(key, value);
    }

    public String getKey() {
        return key;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
