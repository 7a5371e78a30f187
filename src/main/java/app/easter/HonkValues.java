/*
 * Builds labels made of "honk-" plus a formatted count, and precomputes four of them, for counts
 * 2, 4, 8 and 9.
 */
package app.easter;

import app.text.StringFormatter;

public final class HonkValues {
    public static final HonkValues INSTANCE = new HonkValues();
    /**
     * INSTANCE must stay declared above this line, because static fields initialize in order and
     * INSTANCE would otherwise still be null here.
     */
    private static final String[] HONKS = {INSTANCE.honk(2), INSTANCE.honk(4), INSTANCE.honk(8), INSTANCE.honk(9)};

    private HonkValues() {
    }

    public final String[] getHonks() {
        return HONKS;
    }

    public final String honk(int count) {
        return "honk-" + StringFormatter.format(count);
    }
}
