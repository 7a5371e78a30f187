// Stand-in for an obfuscated class (f0_2) that the app's code calls beside appcompat's; it is not in the served
// appcompat. Its one called member takes a value and gives nothing back.
package androidx.appcompat.app;

public final class f0_2 {
    private f0_2() {
    }

    public static void a(Object value) {
    }
}
