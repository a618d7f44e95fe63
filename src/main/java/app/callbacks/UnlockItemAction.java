package app.callbacks;

import androidx.fragment.app.Fragment;

import com.fenlelix.waterpaint.NewSettingActivity;

import styles.PaintItem;

/** Runs when the rewarded ad is watched: the style opens and its page shows it. */
public class UnlockItemAction implements Runnable {
    public final NewSettingActivity activity;
    public final PaintItem item;
    public final int position;

    public UnlockItemAction(NewSettingActivity activity, PaintItem item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        item.access = 1;
        // FragmentStateAdapter tags each page "f" + its item id, which is its position.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        if (page instanceof ColorPickerFragment) {
            ((ColorPickerFragment) page).setAccessLabel(1);
        }
        activity.selectStyle(position);
    }
}
