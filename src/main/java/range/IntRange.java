/*
 * Inclusive int range with step 1. Every empty range, where first > last, counts as equal to every
 * other empty range.
 */
package range;

/**
 * A range of values of type `Int`.
 */
public final class IntRange  extends IntProgression {

    static {

        new IntRange(1, 0);
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, so hashCode gives all of them
            // the same value.
            return isEmpty() && ((IntRange) other).isEmpty() ||
                    (first == ((IntRange) other).first && last == ((IntRange) other).last);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Empty ranges return -1 to match equals. Other ranges combine both bounds, for example
        // 1..5 gives 36.
        return isEmpty() ? -1 : (31 * first + last);
    }

    public boolean isEmpty() {
        return first > last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
