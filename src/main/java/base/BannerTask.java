package base;

import com.apptutti.sdk.ApptuttiSDK;

import java.util.TimerTask;

/** Rotates the banner ad on the UI thread while ads are enabled. */
public class BannerTask extends TimerTask {
    public final BaseActivity activity;

    public BannerTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ApptuttiSDK.getInstance().isAdsEnabled() && !activity.prefs.isPremium()) {
            activity.runOnUiThread(() -> ApptuttiSDK.getInstance().bannerAd(activity));
        }
    }
}
