/*
 * Dialog confirm listener for saving. It reads the format choice and the optional contest settings
 * from the dialog, stores them, then runs the callback and closes the dialog.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.WaterPaint;

public final class SaveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ViewDataBinding binding;
    public final CheckedTextView checkbox;
    public final TextInputLayout inputLayout;
    public final Callback callback;

    public SaveClickListener(final MainActivity activity, final ViewDataBinding binding,
                             final CheckedTextView checkbox, final TextInputLayout inputLayout,
                             final Callback callback) {
        this.activity = activity;
        this.binding = binding;
        this.checkbox = checkbox;
        this.inputLayout = inputLayout;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // asJPEG is true only when the checked radio button is the bannerAd one; any other choice,
        // or none, leaves it false.
        activity.asJPEG = ((RadioGroup) binding.getRoot().findViewById(R.id.ksad_interstitial_toast_container)).getCheckedRadioButtonId() == R.id.bannerAd;
        // With no checkbox, prefs are left untouched and inputLayout is not read. Otherwise the
        // contest flag and painting name are stored before the callback runs. apply updates the
        // in-memory prefs at once, so the callback can read them.
        if (checkbox!=null) WaterPaint.sPref.edit().putBoolean("is_submit_to_contest", checkbox.isChecked())
                .putString("painting_name", inputLayout.getEditText().getText().toString()).apply();
        callback.onComplete();
        dialogInterface.cancel();
    }
}
