// Stand-in for the ad SDK, which cannot be had here (see README).
package com.apptutti.sdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the ad SDK, which cannot be had here. It shows no ads: each request is only
 * counted, and a rewarded ad counts as watched at once.
 */
public class ApptuttiSDK {
    private static final ApptuttiSDK INSTANCE = new ApptuttiSDK();
    public int interstitialsShown;
    public int bannersShown;

    public static ApptuttiSDK getInstance() {
        return INSTANCE;
    }

    public boolean isAdsEnabled() {
        return true;
    }

    public void interstitialAd() {
        interstitialsShown++;
    }

    public void bannerAd(Activity activity) {
        bannersShown++;
    }

    public void rewardedAd(Activity activity, Runnable onRewarded) {
        onRewarded.run();
    }

    public void showPublisherInfo(Activity activity) {
        Toast.makeText(activity, "Ads by the ad SDK stand-in", Toast.LENGTH_SHORT).show();
    }
}
