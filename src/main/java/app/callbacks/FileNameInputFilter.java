package app.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

import com.fenlelix.waterpaint.NewSettingActivity;

import java.util.ArrayList;

import styles.PaintItem;

public final class FileNameInputFilter implements InputFilter {
   public static final FileNameInputFilter INSTANCE = new FileNameInputFilter();

   @Override
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      ArrayList<PaintItem> styles = NewSettingActivity.styles;
      if(source != null) {
         String empty = "";
         // Drops input made of characters that are not allowed in file names.
         if("|\\?*<\":>+[]/'".contains("" + source)) {
            return empty;
         }
      }

      return null;
   }
}
