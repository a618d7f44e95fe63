package util;

public final class MathUtils {
    /** The modulus with the sign of b: mod(-1, 4) is 3. */
    public static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }
}
