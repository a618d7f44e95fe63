/*
 * Unit tests of iteration, equality and argument checks for IntProgression and IntRange.
 */
package range;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IntRangeTest {
    static List<Integer> values(Iterable<Integer> progression) {
        List<Integer> values = new ArrayList<>();
        for (int value : progression) values.add(value);
        return values;
    }

    @Test
    public void stepsEndOnTheLastValueReachedByWholeSteps() {
        // The last value is the last one whole steps reach: from 1 by 4 gives 9, since 13 would
        // pass 10; the same holds going down by -4 from 10.
        assertEquals(List.of(1, 5, 9), values(new IntProgression(1, 10, 4)));
        assertEquals(List.of(10, 6, 2), values(new IntProgression(10, 1, -4)));
        assertEquals(List.of(-3, -1, 1), values(new IntProgression(-3, 2, 2)));
        assertEquals(List.of(1, 2, 3), values(new IntRange(1, 3)));
    }

    @Test
    public void emptyRangesYieldNothingAndAreEqual() {
        // A start past the end, or a step pointing away from the end, yields no values.
        assertEquals(List.of(), values(new IntRange(5, 1)));
        assertEquals(List.of(), values(new IntProgression(1, 5, -1)));
        // All empty ranges are equal, with equal hash codes, whatever their bounds.
        assertEquals(new IntRange(5, 1), new IntRange(3, 0));
        assertEquals(new IntRange(5, 1).hashCode(), new IntRange(3, 0).hashCode());
        assertNotEquals(new IntRange(1, 2), new IntRange(1, 3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void zeroStepIsRefused() {
        // A zero step would never reach the end, so the constructor throws
        // IllegalArgumentException.
        new IntProgression(1, 2, 0);
    }
}
