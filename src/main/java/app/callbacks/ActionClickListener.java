/*
 * Serves as one click handler for two unrelated screens, with the constructor choosing the action.
 * Kind 0 opens the link held in an image button's content description. Kind 1 stores the color
 * picker's current color in the surface view's preferences and closes the popup. The target and
 * extra fields carry the activity and view for that kind, and onClick casts them back by kind, so
 * each pair is only ever set together by one constructor.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.fenlelix.waterpaint.MainActivity;
import com.skydoves.colorpickerview.ColorPickerView;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {

  public final int kind;
  public final Object target;
  public final Object extra;

  public ActionClickListener(StylePickerActivity activity, ImageButton v) {
    this.kind = 0;
    this.target = activity;
    this.extra = v;
  }

  public ActionClickListener(MainActivity mainActivity, ColorPickerView colorPickerView) {
    this.kind = 1;
    this.target = mainActivity;
    this.extra = colorPickerView;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        {
          final StylePickerActivity activity = (StylePickerActivity) this.target;
          final ImageButton b = (ImageButton) this.extra;
          Objects.requireNonNull(activity);
          // The content description holds the link text. When no app handles ACTION_VIEW for it,
          // the same text is copied to the clipboard, with the button's tag as the label, and a
          // toast tells the user.
          Uri uri = Uri.parse(b.getContentDescription().toString());
          Intent intentUrl = new Intent(Intent.ACTION_VIEW, uri);
          try {
            activity.startActivity(intentUrl);
          } catch (ActivityNotFoundException e) {
            ClipboardManager clipboardManager =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData =
                ClipData.newPlainText(
                    (b.getTag().toString()), b.getContentDescription().toString());
            clipboardManager.setPrimaryClip(clipData);
            activity.toastResource(2131820713);
          }
        }
        break;
      case 1:
        {
          final MainActivity mainActivity = (MainActivity) this.target;
          ColorPickerView colorPickerView = (ColorPickerView) this.extra;

          // apply() writes in the background, so the popup closes without waiting for the save.
          mainActivity.surfaceView.prefs.edit().putInt("color", colorPickerView.getColor()).apply();

          mainActivity.popupWindow.dismiss();
        }
    }
  }
}
