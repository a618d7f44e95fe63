/*
 * Holds one of several deferred actions, chosen by the constructor that built it, and runs it when
 * onComplete fires. For kind 0 it forwards a toolbar menu item to the main activity. Any other
 * kind treats the stored pair as a root view and a list view. In that case it measures every
 * adapter row and sets the minimum height of a scroll view inside the root to the total plus
 * padding, capped at 400dp.
 */
package app.callbacks;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.WaterPaint;

import panels.PanelLayout;
import panels.SettingsPanel;

public final class LayoutRunnable implements Callback, PanelLayout.OnLayoutListener {
   /**
    * Set by the constructor as 0 for a menu item, 1 for a list layout or 2 for a settings entry;
    * onComplete branches on it.
    */
   public final int kind;
   public final Object first;
   public final Object second;

   public LayoutRunnable(View root, ListView listView) {
      this.kind = 1;
      this.first = root;
      this.second = listView;
   }

   public LayoutRunnable(MainActivity activity, MenuItem menuItem) {
      this.kind = 0;
      this.first = activity;
      this.second = menuItem;
   }

   public LayoutRunnable(SettingsPanel panel, SettingsPanel.Entry entry) {
      this.kind = 2;
      this.first = panel;
      this.second = entry;
   }

   @Override
   public void onComplete() {
      switch(this.kind) {
      case 0:
         MainActivity activity = (MainActivity)this.first;
         MenuItem menuItem = (MenuItem)this.second;
         activity.handleToolbarItem(menuItem);
         break;
      default:
         // Sizes the scroll view to the list content, capped at 400dp.
         View root = (View)this.first;
         ListView listView = (ListView)this.second;
         ScrollView scrollView = root.findViewById(com.fenlelix.waterpaint.R.id.ksad_ad_normal_des);
         float maxHeight = WaterPaint.dpToPx(400.0F);
         float padding = WaterPaint.dpToPx(10.0F);
         // An UNSPECIFIED spec lets each row report its natural height.
         int measureSpec = View.MeasureSpec.UNSPECIFIED;
         ListAdapter adapter = listView.getAdapter();
         int totalHeight = 0;

         // Each row is created fresh with no recycled view, so its height comes from the adapter
         // alone and not from what is on screen.
         for(int index = 0; index < adapter.getCount(); ++index) {
            View itemView = adapter.getView(index, null, listView);
            itemView.measure(measureSpec, measureSpec);
            totalHeight += itemView.getMeasuredHeight();
         }

         // If 400dp converts to 800px and 10dp to 20px, three 48px rows give min(800, 20 + 144) =
         // 164px.
         scrollView.setMinimumHeight((int)Math.min(maxHeight, padding + totalHeight));
      }

   }
}
