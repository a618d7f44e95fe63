/*
 * One click listener whose behaviour depends on the constructor used. Type 0 dismisses the main
 * activity's popup window, and type 1 toggles a checked text view, passes the new state to a data
 * binding and stores it as is_submit_to_contest. Type 2 hands the tapped style item and its
 * position to the adapter's listener, and type 3 dismisses a power menu.
 */
package app.callbacks;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.databinding.ViewDataBinding;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.WaterPaint;
import com.skydoves.powermenu.AbstractPowerMenu;

import adapters.StyleListAdapter;
import settings.Setting;

public final class ViewClickHandler implements android.view.View.OnClickListener {
   public final int type;
   public final Object target;

   public ViewClickHandler(AbstractPowerMenu menu) {
      this.type = 3;
      this.target = menu;
   }

   public ViewClickHandler(ViewDataBinding binding) {
      this.type = 1;
      this.target = binding;
   }

   public ViewClickHandler(MainActivity activity) {
      this.type = 0;
      this.target = activity;
   }

   public ViewClickHandler(StyleListAdapter.ItemViewHolder holder) {
      this.type = 2;
      this.target = holder;
   }

   @Override
   public final void onClick(View view) {
      switch(this.type) {
      case 0:
         ((MainActivity)this.target).popupWindow.dismiss();
         break;
      case 1:
         ViewDataBinding binding = (ViewDataBinding)this.target;
         CheckedTextView checkedView = (CheckedTextView)view;
         checkedView.toggle();
         boolean checked = checkedView.isChecked();
         // The toggled state goes both to the binding and to the app preferences, so the view and
         // the stored flag match.
         binding.setVariable(2, checked);
         WaterPaint.sPref.edit().putBoolean("is_submit_to_contest", checked).apply();
         break;
      case 2:
         StyleListAdapter.ItemViewHolder holder = (StyleListAdapter.ItemViewHolder)this.target;
         // The item is looked up at the holder's position on each click.
         Setting item = holder.adapter.items.get(holder.position());
         StyleListAdapter.ItemClickListener listener = holder.adapter.listener;
         // The adapter's listener is called only when one is set, and it is used as a
         // ColorPickerCallback.
         if(listener != null) {
            ((ColorPickerCallback)listener).onSelect(item, holder.position());
         }
         break;
      default:
         ((AbstractPowerMenu)this.target).dismiss();
      }

   }
}
