/*
 * Shows one picture per page in a RecyclerView, each a full-size ImageView bound to the resource
 * id at position modulo the items length. A looping adapter reports Integer.MAX_VALUE items, so
 * the pictures repeat endlessly in both directions from a middle start.
 */
package u3;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A carousel of the pictures in items, one per page width. A looping carousel wraps its
 * positions (position % length), so it can start far from both ends.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public TypedArray items;
    public final boolean looping;
    public final boolean background;

    public ItemAdapter(Context context, TypedArray items, boolean looping, boolean background) {
        this.context = context;
        this.items = items;
        this.looping = looping;
        this.background = background;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches a background to fill the page whatever its aspect; other pictures are
        // scaled whole and centred.
        view.setScaleType(background ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(items.getResourceId(position % items.length(), 0));
    }

    @Override
    public int getItemCount() {
        // With looping, binding folds any position back into range, so position 7 over 3 pictures
        // shows picture 1.
        return looping ? Integer.MAX_VALUE : items.length();
    }
}
