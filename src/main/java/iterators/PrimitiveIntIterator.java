package iterators;

import java.util.Iterator;

/** An Iterator of Integer whose values come from nextInt(). */
public abstract class PrimitiveIntIterator implements Iterator<Integer> {
    public abstract int nextInt();

    @Override
    public final Integer next() {
        return nextInt();
    }
}
