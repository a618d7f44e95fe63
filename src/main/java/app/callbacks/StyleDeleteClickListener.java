/*
 * Deletes the chosen custom style file and brings the list, menu and pager back in step. The
 * one-slot File[][] and the AtomicInteger are shared with the other style listeners, so the
 * refreshed list stored in styleFiles[0] is seen by all of them.
 */
package app.callbacks;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlelix.waterpaint.NewSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StyleDeleteClickListener implements View.OnClickListener {

  public final AtomicInteger fileIndex;
  public final File[][] styleFiles;
  public final NewSettingActivity activity;
  public final ArrayAdapter adapter;
  public final ArrayList styleNames;
  public final Callback pageAdapter;
  public final ListView listView;

  public StyleDeleteClickListener(
      NewSettingActivity activity,
      File[][] styleFiles,
      AtomicInteger fileIndex,
      ArrayAdapter adapter,
      ArrayList styleNames,
      ListView listView,
      Callback pageAdapter) {
    this.activity = activity;
    this.styleFiles = styleFiles;
    this.fileIndex = fileIndex;
    this.adapter = adapter;
    this.styleNames = styleNames;
    this.listView = listView;
    this.pageAdapter = pageAdapter;
  }

  @Override
  public void onClick(View v) {

    if (styleFiles[0].length <= 1) { // last file: close the dialog
      if (activity.dialog != null && activity.dialog.isShowing()) {
        activity.dialog.dismiss();
      }
    }
    // The file is deleted before the folder is listed again, so the new array no longer holds it.
    // The name is removed at the same index, and then the first row is clicked to pick a new
    // selection.
    styleFiles[0][fileIndex.get()].delete();
    styleFiles[0] = activity.listCustomStyleFiles();
    adapter.remove(styleNames.get(fileIndex.get()));
    adapter.notifyDataSetChanged();
    listView.performItemClick(listView.getChildAt(0), 0, 0);
    activity.updateMenuItems();
    pageAdapter.onComplete();
  }
}
