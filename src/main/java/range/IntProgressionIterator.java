/*
 * Walks an IntProgression one int at a time. It returns next and advances it by step until next
 * equals last.
 */
package range;

import iterators.PrimitiveIntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends PrimitiveIntIterator {

    public final int step;
    public final int last;
    public boolean hasNextValue;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // An empty progression starts with no values, and next is parked on last.
        this.hasNextValue =  step > 0 ? first <= last : first >= last;
        this.next = this.hasNextValue ? first : last;

    }

    @Override
    public int nextInt() {
        int value = next;
        // The iterator stops on equality, so it never adds step past last and cannot overflow near
        // the int limits. For 1, 7, 3 it returns 1, 4 and 7, and the call that returns 7 clears
        // hasNextValue. This relies on last lying on first's step grid.
        if (value == last) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        }
        else {
            next += step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }
}
