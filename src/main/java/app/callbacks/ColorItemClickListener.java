/*
 * Highlights the tapped row of a list view. On each click it clears the background of the row
 * stored as selected, paints the tapped row with an orange resource colour and records the tapped
 * position. The selected index lives in an AtomicInteger passed in by the caller, so the caller
 * and the listener read and write the same value.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.NewSettingActivity;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class ColorItemClickListener implements AdapterView.OnItemClickListener {
   public final NewSettingActivity activity;
   public final ListView listView;
   /**
    * Adapter position of the highlighted row; read before each click and overwritten after it.
    */
   public final AtomicInteger selectedIndex;

   public ColorItemClickListener(NewSettingActivity activity, ListView listView, AtomicInteger selectedIndex) {
      this.activity = activity;
      this.listView = listView;
      this.selectedIndex = selectedIndex;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      Activity currentActivity = this.activity;
      ListView list = this.listView;
      AtomicInteger selected = this.selectedIndex;
      Objects.requireNonNull(currentActivity);
      // getChildAt counts visible children, so the stored position is taken relative to the first
      // visible row; a row scrolled off screen has no child.
      View previous = list.getChildAt(selected.get() - list.getFirstVisiblePosition());
      // previous is null when the old row is off screen, including when the stored index lies
      // before the first visible row and the child index is negative.
      if (previous != null) previous.setBackgroundColor(Color.TRANSPARENT);
      view.setBackgroundColor(currentActivity.getColor(R.color.bk_orange));
      selected.set(position);
   }
}
