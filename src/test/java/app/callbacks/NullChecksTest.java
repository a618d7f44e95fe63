/*
 * Checks NullChecks: equality accepts two nulls, a failed check names the value in its message
 * with its top stack frame in the calling class, and concat writes null as "null".
 */
package app.callbacks;

import static org.junit.Assert.*;

import org.junit.Test;

public class NullChecksTest {
    @Test
    public void nullChecksNameTheValueAndStartTheTraceAtTheCaller() {
        assertTrue(NullChecks.equal(null, null));
        assertFalse(NullChecks.equal("a", null));
        NullChecks.checkNotNull("value");
        try {
            NullChecks.checkNotNullWithMessage(null, "style");
            fail();
        } catch (NullPointerException e) {
            assertEquals("style must not be null", e.getMessage());
            assertEquals(NullChecksTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        assertEquals("anull", NullChecks.concat("a", null));
    }
}
