/*
 * Handles a tapped setting by its type. A BooleanSetting flips at once. An IntSetting or
 * FloatSetting opens a dialog with a 0–100 SeekBar scaled to its maximum. A ChoicePair opens one
 * list holding the entries of both its choices. Every accepted change ends in store, which writes
 * the setting and rebinds its row. Each dialog is kept in activity.dialog, and any other Setting
 * type is ignored.
 */
package app.callbacks;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.fenlelix.waterpaint.NewSettingActivity;

import java.util.ArrayList;

import adapters.StyleListAdapter;
import choices.ChoicePair;
import settings.Setting;
import values.BooleanSetting;
import values.FloatSetting;
import values.IntSetting;

/**
 * Edits the tapped setting of the selected style and stores it in the canvas preferences: a
 * boolean toggles, a number takes a value from 0 to its maximum, a pair picks either function.
 */
public class ColorPickerCallback implements StyleListAdapter.ItemClickListener {
    public final NewSettingActivity activity;
    public final StyleListAdapter adapter;

    public ColorPickerCallback(NewSettingActivity activity, StyleListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onSelect(Setting item, int position) {
        if (item instanceof BooleanSetting) {
            ((BooleanSetting) item).value = !((BooleanSetting) item).value;
            store(item, position);
        } else if (item instanceof IntSetting || item instanceof FloatSetting) {
            final SeekBar bar = new SeekBar(activity);
            bar.setMax(100);
            // Example: IntSetting value 3 with maximum 8 gives fraction 0.375 and progress 38;
            // pressing OK without moving the bar sets round(0.38 × 8) = 3 again. A FloatSetting
            // keeps only steps of a hundredth of its maximum.
            bar.setProgress(Math.round(100 * fraction(item)));
            activity.dialog = new AlertDialog.Builder(activity).setTitle(item.description).setView(bar)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        // Only OK changes the value; cancel neither changes it nor stores it.
                        setFraction(item, bar.getProgress() / 100f);
                        store(item, position);
                    }).setNegativeButton(android.R.string.cancel, null).create();
            activity.dialog.show();
        } else if (item instanceof ChoicePair) {
            final ChoicePair pair = (ChoicePair) item;
            ArrayList<String> names = new ArrayList<>();
            for (Setting entry : pair.first.entries) names.add(pair.first.description + ": " + entry.description);
            for (Setting entry : pair.second.entries) names.add(pair.second.description + ": " + entry.description);
            activity.dialog = new AlertDialog.Builder(activity).setTitle(item.description)
                    .setItems(names.toArray(new String[0]), (d, which) -> {
                        // The list holds first's entries followed by second's, so with 3 and 4
                        // entries a tap on index 5 sets second.value to 2. Only one of the two
                        // choices changes per tap.
                        if (which < pair.first.entries.size()) pair.first.value = which;
                        else pair.second.value = which - pair.first.entries.size();
                        store(item, position);
                    }).create();
            activity.dialog.show();
        }
    }

    /**
     * Valid only for IntSetting or FloatSetting; any other type fails the FloatSetting cast.
     */
    public static float fraction(Setting item) {
        return item instanceof IntSetting ? ((IntSetting) item).value / (float) ((IntSetting) item).maximum
                : ((FloatSetting) item).value / ((FloatSetting) item).maximum;
    }

    public static void setFraction(Setting item, float fraction) {
        if (item instanceof IntSetting) ((IntSetting) item).value = Math.round(fraction * ((IntSetting) item).maximum);
        else ((FloatSetting) item).value = fraction * ((FloatSetting) item).maximum;
    }

    public void store(Setting item, int position) {
        PreferenceProfileStore.saveSetting(activity.canvasPrefs(), "", item);
        adapter.notifyItemChanged(position);
    }
}
