/*
 * Observable holder of one value that notifies its observers on every set.
 */
package app.state;

import rs.core.event.Observable;

public final class ObservedValue extends Observable {
    private Object value;

    public ObservedValue(Object initialValue) {
        super();
        this.value = initialValue;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
        // The value is stored before notifying, so observers that read getValue see the new value.
        // Observers are notified even when the value is unchanged.
        notifyObservers(value);
    }
}
