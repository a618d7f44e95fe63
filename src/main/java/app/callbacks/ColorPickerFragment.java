package app.callbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.access.AccessMapper;
import app.items.PaintItem;

import com.kwad.sdk.R;
import com.fenlelix.waterpaint.NewSettingActivity;

import java.util.Objects;

/**
 * Shows one item's image and access label; tapping an item in state 2 asks the activity to unlock
 * it.
 */
public class ColorPickerFragment extends androidx.fragment.app.n_2 {
    public String itemId;
    public View rootView;
    public int imageRes;
    public int accessState;

    @Override
    public View I(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_colorpicker, container, false);
        imageRes = j.getInt("image");
        j.getString("name");
        itemId = j.getString("id");
        // The key spelling "accesibility" must match the writer. A null value throws; an unknown
        // string leaves accessState at its previous value.
        String accessibility = j.getString("accesibility");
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
    public void R(View view, Bundle savedInstanceState) {
        ImageView imageView = rootView.findViewById(R.id.east);
        imageView.setImageResource(imageRes);
        // The label follows AccessMapper.ordinal; ordinals outside 0..2 leave it unchanged.
        setAccessLabel(accessState);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accessState == 2) {//REQUIRE ad
                    NewSettingActivity activity = (NewSettingActivity) h();
                    //find the position of the item with this id
                    int position;
                    // A linear search by id. If the id is not found, position equals the item
                    // count and the click does nothing.
                    for (position = 0; position < activity.itemsAdapter.c()
                            && !activity.itemsAdapter.items.get(position).id.equals(itemId); position++) {}
                    if (position != activity.itemsAdapter.c()) {
                        PaintItem item = activity.itemsAdapter.items.get(position);
                        activity.requestUnlock(new UnlockItemAction(activity, item, position));
                    }
                }
            }
        });
    }


    public void setAccessLabel(int accessState) {
        // Stored so that later clicks see the new state, for example after an unlock.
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
