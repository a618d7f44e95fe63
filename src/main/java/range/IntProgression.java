/*
 * Models an arithmetic sequence of ints from first toward last by a non-zero step. The constructor
 * moves last onto the step grid, so IntProgressionIterator can stop on equality with last.
 */
package range;

import util.MathUtils;

import java.util.Iterator;

public class IntProgression implements Iterable<Integer> {

    public final int step;
    public final int first;
    public final int last;

    public IntProgression(int first, int last, int step) {
        if (step == 0) throw new IllegalArgumentException("Step must be non-zero.");
        // Rejected because the negative-step branch negates step, and negating Integer.MIN_VALUE
        // overflows.
        if (step == Integer.MIN_VALUE)
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        this.first = first;
        if (step > 0) {
            // When first < last, last is lowered by the remainder of (last - first) over step. For
            // 1, 10, 3 both mod terms are 1, so last stays 10. When first >= last, last is kept as
            // given, which yields one value or none.
            last = first >= last ? last : last - MathUtils.mod(MathUtils.mod(last, step) - MathUtils.mod(first, step), step);  // last - ((last - first) mod step)
            this.last = last;
        } else if (step < 0) {
            last = first <= last ? last : last + MathUtils.mod(MathUtils.mod(first, -step) - MathUtils.mod(last, -step), -step); // last + ((first - last) mod -step)
            this.last = last;
        } else throw new IllegalArgumentException("Step is zero.");
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
