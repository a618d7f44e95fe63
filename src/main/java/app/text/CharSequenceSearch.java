/*
 * Finds the first index of a character in a CharSequence from a start position, optionally
 * ignoring case. Bits of mask replace arguments with defaults: 0x2 forces the start to 0 and 0x4
 * forces a case-sensitive search.
 */
package app.text;

import app.callbacks.NullChecks;
import arrays.ArrayUtils;
import chars.CharUtils;

public class CharSequenceSearch extends TextHelpersBase {

    /**
     * An empty sequence gives -1, which makes the scan loop in indexOf run zero times.
     */
    public static final int getLastIndex(CharSequence lastIndex) {
        NullChecks.checkNotNull(lastIndex, "$this$lastIndex");
        return lastIndex.length() - 1;
    }

    public static int indexOf(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask) {
        int index;
        if ((mask & 0x2) != 0x0) {
            index = 0;
        } else {
            index = startIndex;
        }
        if ((mask & 0x4) != 0x0) {
            ignoreCase = false;
        }
        // A String is searched directly; any other sequence takes the scan below.
        if (!ignoreCase && sequence instanceof String) {
            return ((String) sequence).indexOf(c, index);
        }
        final char[] elements = {c};
        if (!ignoreCase && sequence instanceof String) {
            return ((String) sequence).indexOf(ArrayUtils.single((char[]) elements), index);
        }
        // A negative start is clamped to 0; a start past the end skips the loop and returns -1.
        if (index < 0) {
            index = 0;
        }
        // The inner loop compares the one-element array through CharUtils.charsEqual, so it runs
        // once per position; the first match returns its index, else -1.
        for (int last = getLastIndex(sequence); index <= last; ++index) {
            final char ch = ((CharSequence) sequence).charAt(index);
            int k = 0;
            int found;
            while (true) {
                if (k >= 1) {
                    found = 0;
                    break;
                }
                if (CharUtils.charsEqual(elements[k], ch, ignoreCase)) {
                    found = 1;
                    break;
                }
                ++k;
            }
            if (found != 0) {
                return index;
            }
        }
        return -1;
    }

}
