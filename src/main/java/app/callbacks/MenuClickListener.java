/*
 * Handles clicks in the style picker's dialogs and popup, with the kind fixed at construction
 * choosing the action. Kinds 0 and 3 close the dialog and only require a style store. Kind 1 and
 * every unlisted kind close it and open the link from a string resource in a browser. Kind 2
 * starts a mail chooser.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Objects;

public final class MenuClickListener implements View.OnClickListener {

  public final int kind;
  public final StylePickerActivity activity;

  public MenuClickListener(StylePickerActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        {
          activity.dialog.dismiss();
          Objects.requireNonNull(activity.styleStore);
          break;
        }
      case 1:
        {
          activity.dialog.dismiss();
          Intent browserIntent =
              new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse(
                      activity.getResources().getString(2131820780)));
          activity.startActivity(browserIntent);
          break;
        }
      case 2:
        {
          // This kind is attached in showPopup rather than to a dialog, so it leaves the dialog
          // alone. If no mail app answers SENDTO, the user gets a toast instead of a crash.
          Objects.requireNonNull(activity);
          Intent intent =
              new Intent(
                  Intent.ACTION_SENDTO,
                  Uri.parse(
                      "mailto:" + activity.getString(2131820766)));
          try {
            activity.startActivity(Intent.createChooser(intent, "Write message to support"));
          } catch (ActivityNotFoundException e) {
            activity.toastResource(2131820752);
          }
          break;
        }
      case 3:
        {
          activity.dialog.dismiss();
          Objects.requireNonNull(activity.styleStore);
          break;
        }
      default:
        {
          activity.dialog.dismiss();
          Intent browserIntent =
              new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse(
                      activity.getResources().getString(2131820780)));
          activity.startActivity(browserIntent);
          break;
        }
    }
  }
}
