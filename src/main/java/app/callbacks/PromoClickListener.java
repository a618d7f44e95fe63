/*
 * Dialog button listener for a video promotion. It always records promoId as the last shown promo
 * in the surface view's preferences. For any mode other than 0 it also tries to open the video.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlelix.waterpaint.MainActivity;

public final class PromoClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String promoId;
    public final int mode;

    public PromoClickListener(final MainActivity activity, final String promoId, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.promoId = promoId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                activity.surfaceView.prefs.edit().putString("last_showed_promo", promoId).apply();
                break;
            default:
                activity.surfaceView.prefs.edit()
                        .putString("last_showed_promo", promoId)
                        .apply();
                // An empty id is only recorded; nothing is opened.
                if (!promoId.isEmpty()) {
                    // Tries the YouTube app first, then the web page in any browser. If neither
                    // has a handler, the link is put on the clipboard and a string-resource toast
                    // is shown.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + promoId));
                    intent.putExtra("force_fullscreen", true);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + promoId));
                    intent2.putExtra("force_fullscreen", true);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            activity.startActivity(intent2);
                        } catch (ActivityNotFoundException f) {
                            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("Youtube", "http://www.youtube.com/watch?v=" + promoId);
                            clipboardManager.setPrimaryClip(clipData);
                            activity.toastResource(2131820713);
                        }
                    }
                }
                break;
        }
    }
}
