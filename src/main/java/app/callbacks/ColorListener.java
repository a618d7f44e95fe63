/*
 * Supplies one shared colour listener whose callback does nothing, for a colour picker that needs
 * a listener attached.
 */
package app.callbacks;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public final class ColorListener implements ColorEnvelopeListener {
   public static final ColorListener INSTANCE = new ColorListener();

   @Override
   public final void onColorSelected(ColorEnvelope selection, boolean fromUser) {
   }
}
