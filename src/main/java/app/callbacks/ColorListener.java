package app.callbacks;

import com.fenlelix.waterpaint.MainActivity;

import colorevents.ColorSelectionListener;
import colors.ColorSelection;

/**
 * Shared instance given to the colour picker. Selections are ignored here.
 */
public final class ColorListener implements ColorSelectionListener {
   public static final ColorListener INSTANCE = new ColorListener();

   @Override
   public final void onColorSelected(ColorSelection selection, boolean fromUser) {
      float density = MainActivity.densityDpi;
   }
}
