/*
 * A PowerMenu adapter that draws each entry as a 48dp square ImageView with 8dp padding. The
 * entry's icon is the image and its tag is the content description, so quality entries get none.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fenlelix.waterpaint.WaterPaint;
import com.skydoves.powermenu.MenuBaseAdapter;

/** Shows each PowerMenuItemData as its icon. */
public class PowerMenuItemList extends MenuBaseAdapter<PowerMenuItemData> {
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A recycled view that isn't an ImageView is dropped and a new one is built.
        ImageView icon = view instanceof ImageView ? (ImageView) view : new ImageView(viewGroup.getContext());
        int size = Math.round(WaterPaint.dpToPx(48));
        icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
        int padding = Math.round(WaterPaint.dpToPx(8));
        icon.setPadding(padding, padding, padding, padding);
        PowerMenuItemData item = (PowerMenuItemData) getItem(index);
        icon.setImageDrawable(item.icon);
        icon.setContentDescription(item.tag);
        return super.getView(index, icon, viewGroup);
    }
}
