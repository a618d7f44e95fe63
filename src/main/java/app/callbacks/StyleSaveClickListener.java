/*
 * Saves the style on the settings pager's current page as XML in a custom_styles folder under the
 * app's files directory, then refreshes the menu. An empty name falls back to a default string
 * resource. A write failure is logged and shown as a toast.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.fenlelix.waterpaint.NewSettingActivity;
import com.fenlelix.waterpaint.R;

import java.io.File;
import java.io.IOException;

import styles.PaintItem;

public class StyleSaveClickListener implements View.OnClickListener {

  public final NewSettingActivity activity;
  public final EditText nameInput;

  public StyleSaveClickListener(NewSettingActivity activity, EditText nameInput) {
    this.activity = activity;
    this.nameInput = nameInput;
  }

  @Override
  public void onClick(View v) {
    if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
      this.activity.dialog.dismiss();
    }

    String name = nameInput.getText().toString();
    if (name.isEmpty()) {
      name = this.activity.getString(2131820604);
    }
    try {
      @SuppressWarnings("ResultOfMethodCallIgnored")
      File target = new File(this.activity.getFilesDir(), "custom_styles");
      if (!target.mkdir()) {
        target.mkdir();
      }
      // The typed name becomes the file name as it is, so "My Style" is written to "My Style.xml".
      target = new File(target, name + ".xml");
      ViewPager2 pagerV2 = this.activity.findViewById(R.id.ksad_landing_page_webview);
      // The item is taken from the static styles list at the pager's current position, so that
      // list must be in the same order as the pager's pages.
      PaintItem current = NewSettingActivity.styles.get(pagerV2.getCurrentItem());
      current.save(target);
      this.activity.updateMenuItems();
    } catch (IOException e) {
      e.printStackTrace();
      this.activity.toastResource(R.string.style_save_failed);
    }
  }
}
