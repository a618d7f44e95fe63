/*
 * A RecyclerView adapter that shows each Setting in the public items list as one plain TextView
 * row reading "description: value". Each holder passes its view to a ViewClickHandler and reports
 * its live adapter position. The ItemClickListener in listener is set from outside after
 * construction. A ChoicePair row shows the names of its two selected entries instead of valueText.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlelix.waterpaint.WaterPaint;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ViewClickHandler;
import choices.ChoicePair;
import choices.ChoiceSetting;
import settings.Setting;

/** The settings of one style, a row each; a tap goes to the listener. */
public class StyleListAdapter extends RecyclerView.Adapter<StyleListAdapter.ItemViewHolder> {

    public interface ItemClickListener {
        void onSelect(Setting item, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final StyleListAdapter adapter;

        public ItemViewHolder(StyleListAdapter adapter, TextView view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(new ViewClickHandler(this));
        }

        public int position() {
            return getAdapterPosition();
        }
    }

    public List<Setting> items = new ArrayList<>();
    public ItemClickListener listener;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 12dp is converted with the screen density, e.g. 36px at density 3.
        int padding = Math.round(WaterPaint.dpToPx(12));
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16);
        return new ItemViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Setting item = items.get(position);
        String value = item.valueText();
        if (item instanceof ChoicePair) {
            // Example: first.value 1 over entries [a, b] and second.value 5 over three entries
            // gives "b / ", because an out-of-range index shows as an empty name.
            value = entryName(((ChoicePair) item).first) + " / " + entryName(((ChoicePair) item).second);
        }
        ((TextView) holder.itemView).setText(item.description + ": " + value);
    }

    private static String entryName(ChoiceSetting choice) {
        return choice.value >= 0 && choice.value < choice.entries.size()
                ? choice.entries.get(choice.value).description : "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
