package mapping;

/** Maps the 1-based states (tool modes, access states) to the 0-based cases of their switches. */
public final class AccessMapper {
    public static int ordinal(int value) {
        return value - 1;
    }
}
