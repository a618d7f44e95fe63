/*
 * Text input filter that strips characters which file names do not allow from each edit before it
 * reaches the field.
 */
package app.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

public final class FileNameInputFilter implements InputFilter {
   public static final FileNameInputFilter INSTANCE = new FileNameInputFilter();

   @Override
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      if(source != null) {
         StringBuilder kept = new StringBuilder();
         // Drops the characters that are not allowed in file names and keeps the rest.
         for(int i = start; i < end; i++) {
            if("|\\?*<\":>+[]/'".indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
         }
         // Returning null keeps the edit as typed. A replacement is returned only when something
         // was dropped, so typing "a/b" yields "ab". A null source also leaves the edit unchanged.
         if(kept.length() < end - start) {
            return kept;
         }
      }

      return null;
   }
}
