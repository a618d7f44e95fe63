package base;

import androidx.appcompat.app.AlertDialog;

import com.apptutti.sdk.ApptuttiSDK;

import java.util.Timer;

import app.callbacks.StylePickerActivity;

/** What the app's screens share above StylePickerActivity: ad timing, banner and promo dialog. */
public class BaseActivity extends StylePickerActivity {
    /** Static, so the interstitial interval spans activity instances. */
    public static long lastInterstitialTime = 0;
    public Object uiState;
    public final Object helper = this;
    public Timer bannerTimer;
    public AlertDialog promoDialog;

    public void initViews() {
        uiState = getWindow().getDecorView();
    }

    public void showPublisherInfo() {
        ApptuttiSDK.getInstance().showPublisherInfo(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        if (promoDialog != null && promoDialog.isShowing()) {
            promoDialog.dismiss();
        }
    }
}
