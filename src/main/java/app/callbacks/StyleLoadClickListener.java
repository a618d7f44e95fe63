/*
 * Loads the chosen custom style file into the settings pager's last page. It parses the XML into a
 * paint item, puts the item into the pager adapter, saves it to the "Custom" preferences, and
 * redraws the pages that show it. The file array and index are shared with the other style
 * listeners, so the index must point into styleFiles[0] as it stands at click time.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlelix.waterpaint.NewSettingActivity;
import com.fenlelix.waterpaint.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import styles.PaintItem;

public class StyleLoadClickListener implements View.OnClickListener {

  public final NewSettingActivity activity;
  public final AtomicInteger fileIndex;
  public final File[][] styleFiles;

  public StyleLoadClickListener(
      NewSettingActivity activity, File[][] styleFiles, AtomicInteger fileIndex) {
    this.activity = activity;
    this.styleFiles = styleFiles;
    this.fileIndex = fileIndex;
  }

  @Override
  public void onClick(View v) {
    if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
      this.activity.dialog.dismiss();
    }

    final ViewPager2 pagerV2 = activity.findViewById(R.id.ksad_landing_page_webview);
    // The loaded item always goes to the last page: with five pages the index is 4, and the pager
    // jumps there without animation.
    final int index = pagerV2.getAdapter().getItemCount() - 1;
    pagerV2.setCurrentItem(index, false);
    try (FileInputStream input = new FileInputStream(styleFiles[0][fileIndex.get()])) {
      XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = pullParserFactory.newPullParser();
      parser.setInput(input, null);
      // Moves the parser from the document start to the root element, whose name and attributes
      // parseStyle reads.
      parser.next();
      final PaintItem item = this.activity.parseStyle(parser);
      this.activity.pagerAdapter.items.set(index, item);
      // Also save to Custom Preferences
      final SharedPreferences pref = activity.getSharedPreferences("Custom", Context.MODE_PRIVATE);
      PreferenceProfileStore.saveProfile(pref, "", item);
      for (Integer position : this.activity.pagerAdapter.positionsFor(item)) {
        RecyclerView.Adapter adapter = this.activity.pagerAdapter;
        // Passing a payload lets the adapter rebind just the changed position instead of fully
        // redrawing the page.
        adapter.notifyItemRangeChanged(position, 1, Boolean.FALSE);
      }
      activity.selectStyle(index);
    } catch (IOException | XmlPullParserException e) {
      e.printStackTrace();
      activity.toastResource(R.string.style_load_failed);
    }
  }
}
