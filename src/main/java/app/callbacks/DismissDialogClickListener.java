/*
 * Closes the settings activity's dialog on a click; the null and isShowing checks make a click
 * with no open dialog do nothing.
 */
package app.callbacks;

import android.view.View;

import com.fenlelix.waterpaint.NewSettingActivity;

public class DismissDialogClickListener implements View.OnClickListener {

  public final NewSettingActivity activity;

  public DismissDialogClickListener(NewSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
      this.activity.dialog.dismiss();
    }
  }
}
