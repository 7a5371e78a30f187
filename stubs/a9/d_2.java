// Stand-in for an obfuscated class (a9.d_2) that LongChecks calls: its b.j gives a long's remainder by the
// alignment, 2.
package a9;

public final class d_2 {
    private d_2() {
    }

    public static final class b {
        private b() {
        }

        public static int j(long value) {
            return (int) (value % 2);
        }
    }
}
