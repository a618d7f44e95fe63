package popup;

import android.view.View;

import com.skydoves.powermenu.AbstractPowerMenu;

/** Shows a menu beside its anchor: below it in portrait (1), to its right otherwise. */
public class MenuPositioner implements Runnable {
    public final AbstractPowerMenu menu;
    public final View anchor;
    public final int portrait;

    public MenuPositioner(AbstractPowerMenu menu, View anchor, int portrait) {
        this.menu = menu;
        this.anchor = anchor;
        this.portrait = portrait;
    }

    @Override
    public void run() {
        if (portrait == 1) {
            menu.showAsDropDown(anchor);
        } else {
            menu.showAsAnchorRightTop(anchor);
        }
    }
}
