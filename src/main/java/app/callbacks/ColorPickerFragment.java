/*
 * Fragment page that shows an item image and an access label taken from its arguments, and lets a
 * tap on the image start an unlock request for that item. The argument string picks accessState,
 * and setAccessLabel turns that state into the label. The click handler looks the item up by id in
 * the hosting NewSettingActivity's pager adapter, then passes it with its position to
 * requestUnlock.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mapping.AccessMapper;
import styles.PaintItem;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.NewSettingActivity;

import java.util.Objects;

public class ColorPickerFragment extends androidx.fragment.app.Fragment {
    public String itemId;
    public View rootView;
    public int imageRes;
    public int accessState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_colorpicker, container, false);
        imageRes = requireArguments().getInt("image");
        requireArguments().getString("name");
        itemId = requireArguments().getString("id");
        String accessibility = requireArguments().getString("accesibility");
        // requireNonNull throws if the argument is absent. OPEN maps to 1, REQUIRE_AD to 2 and
        // CLOSE to 3; any other string leaves accessState at its previous value, which is 0 for a
        // new fragment.
        switch (Objects.requireNonNull(accessibility)) {
            case "OPEN":
                accessState = 1;
                break;
            case "CLOSE":
                accessState = 3;
                break;
            case "REQUIRE_AD":
                accessState = 2;
                break;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView imageView = rootView.findViewById(R.id.east);
        imageView.setImageResource(imageRes);
        setAccessLabel(accessState);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only state 2 reacts to taps, and the host activity must be a NewSettingActivity
                // for the cast to succeed.
                if (accessState == 2) {//REQUIRE ad
                    NewSettingActivity activity = (NewSettingActivity) getActivity();
                    //find the position of the item with this id
                    int position;
                    // Linear search by id. When no item matches, position ends equal to the item
                    // count and no unlock is requested.
                    for (position = 0; position < activity.pagerAdapter.getItemCount()
                            && !activity.pagerAdapter.items.get(position).id.equals(itemId); position++) {}
                    if (position != activity.pagerAdapter.getItemCount()) {
                        PaintItem item = activity.pagerAdapter.items.get(position);
                        activity.requestUnlock(new UnlockItemAction(activity, item, position));
                    }
                }
            }
        });
    }


    /**
     * Also stores the state, so later taps follow it. It needs rootView, so call it only after
     * onCreateView. The label follows AccessMapper.ordinal of the state: 0 hides it, 1 and 2 show
     * one of two string resources, and other results leave it unchanged.
     */
    public void setAccessLabel(int accessState) {
        this.accessState = accessState;
        TextView textView = rootView.findViewById(R.id.item_power_menu_title);
        switch (AccessMapper.ordinal(accessState)) {
            case 0:
                textView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                textView.setVisibility(View.VISIBLE);
                textView.setText(2131820738);
                break;
            case 2:
                textView.setVisibility(View.VISIBLE);
                textView.setText(2131820710);
                break;
        }
    }
}
