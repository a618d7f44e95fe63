package menu;

import android.graphics.drawable.Drawable;

/** A menu entry: the action tag and its icon (quality entries have an icon only). */
public class PowerMenuItemData {
    public final String tag;
    public final Drawable icon;

    public PowerMenuItemData(String tag, Drawable icon) {
        this.tag = tag;
        this.icon = icon;
    }

    public PowerMenuItemData(Drawable icon) {
        this(null, icon);
    }
}
