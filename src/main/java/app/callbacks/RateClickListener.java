/*
 * Dialog button listener that opens the app's Google Play store page in whichever installed app
 * handles the link.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlelix.waterpaint.MainActivity;

public final class RateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.watereffect");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app resolves the intent, the click does nothing instead of throwing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
