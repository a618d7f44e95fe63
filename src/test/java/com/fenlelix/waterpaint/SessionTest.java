/*
 * Robolectric tests of a drawing session on MainActivity: first-run preference seeding, engagement
 * time kept across a pause, the gate in front of interstitial ads, the slow-frame overlay and the
 * remote-config promo dialog. Each test builds a canvas through the inherited canvas helper and
 * moves time forward with settle. The @After hook empties the promo video key so that a promo set
 * by one test opens no dialog in the next.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.apptutti.sdk.ApptuttiSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import base.BaseActivity;
import base.RemoteConfig;

public class SessionTest extends AppTest {

    @After
    public void noPromo() {
        RemoteConfig.DEFAULTS.put("youtube_promo_video", "");
    }

    @Test
    public void firstRunSeedsThePreferences() {
        MainActivity activity = canvas(0, 0);
        SharedPreferences prefs = activity.surfaceView.prefs;
        // 108 is the same version code that the about popup shows in StartScreenTest.
        assertEquals(108, prefs.getInt("app_version", 0));
        assertEquals(2, prefs.getInt("quality_index", -1));
        assertEquals(0xFF1565C0, prefs.getInt("color", 0));
        assertEquals(2f, prefs.getFloat("brush_radius", 0), 0);
        assertEquals(0.1f, prefs.getFloat("drying_rate", -1), 1e-6);   // style 0, watercolor
        assertEquals(10f, prefs.getFloat("vector_field_influence", -1), 0);
        assertEquals(1f, prefs.getFloat("draw_using_mass", -1), 0);
        assertEquals("watercolor", prefs.getString("current_profile_id", ""));
        assertTrue(WaterPaint.sPref.contains("first_launch_millis"));
    }

    @Test
    public void engagementTimeGrowsAcrossAPause() throws Exception {
        MainActivity activity = canvas(0, 0);
        long before = WaterPaint.sPref.getLong("engagement_time", 0);
        // Moving the start mark back a minute makes the pause add at least 60000 ms without
        // waiting; the >= allows for the real time that passes between these lines.
        activity.engagementStart -= 60000;
        started.get(0).pause();
        assertTrue(WaterPaint.sPref.getLong("engagement_time", 0) >= before + 60000);
        // Resuming leaves the activity in its running state for teardown.
        started.get(0).resume();
    }

    @Test
    public void interstitialStepCallsBackOnceOnEveryPath() {
        MainActivity activity = canvas(0, 0);
        AtomicInteger calls = new AtomicInteger();
        int shown = ApptuttiSDK.getInstance().interstitialsShown;
        // An empty tooltip queue means only premium and the time interval can block the first two
        // calls.
        activity.tooltipManager.queue.clear();
        BaseActivity.lastInterstitialTime = 0;
        activity.prefs.setPremium(true);                       // paid: no ad
        activity.showInterstitialThen(calls::incrementAndGet);
        activity.prefs.setPremium(false);
        // A last show time of now puts the call inside the minimum interval, so the counter must
        // not move.
        BaseActivity.lastInterstitialTime = System.currentTimeMillis();   // inside the interval
        activity.showInterstitialThen(calls::incrementAndGet);
        assertEquals(shown, ApptuttiSDK.getInstance().interstitialsShown);
        BaseActivity.lastInterstitialTime = 0;
        // With the interval expired, a queued tooltip alone is enough to hold the ad back.
        activity.tooltipManager.enqueue(R.string.layer_tooltip, R.id.ksad_activity_apk_info_webview_container, 0);
        activity.showInterstitialThen(calls::incrementAndGet);     // tooltips active
        assertEquals(shown, ApptuttiSDK.getInstance().interstitialsShown);
        activity.tooltipManager.queue.clear();
        // Nothing blocks this call: not premium, interval passed, queue empty.
        activity.showInterstitialThen(calls::incrementAndGet);     // the ad is shown
        assertEquals(shown + 1, ApptuttiSDK.getInstance().interstitialsShown);
        assertTrue(BaseActivity.lastInterstitialTime > 0);
        // Four calls and four callbacks, so the callback runs once whether the ad is skipped for
        // any reason or shown.
        assertEquals(4, calls.get());
    }

    @Test
    public void slowFramesShowTheFpsOverlay() {
        MainActivity activity = canvas(0, 0);
        MySurfaceView view = activity.surfaceView;
        // At 250 ms a frame the paint thread draws about four frames a second; 3500 ms of settled
        // time lets enough slow frames pass for the overlay to be switched on.
        view.paintThread.frameDelayMs = 250;
        settle(3500);
        assertTrue(view.overlayShown);
        assertEquals(View.VISIBLE, view.overlayLayout.getVisibility());
    }

    @Test
    public void promoShowsOncePerCodeAndOpensTheVideo() {
        RemoteConfig.DEFAULTS.put("youtube_promo_video", "abc123");
        MainActivity activity = canvas(0, 0);
        assertTrue(activity.promoDialog.isShowing());
        ((AlertDialog) activity.promoDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // Accepting the promo stores its code, so the same code is not offered again.
        assertEquals("abc123", activity.surfaceView.prefs.getString("last_showed_promo", ""));
        assertEquals("vnd.youtube:abc123", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // A second canvas under the same code builds no dialog at all, so promoDialog stays null.
        MainActivity again = canvas(0, 0);
        assertNull(again.promoDialog);

        RemoteConfig.DEFAULTS.put("youtube_promo_video", "xyz");
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // promo takes its other path: it copies the watch link to the clipboard and shows a toast.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        MainActivity third = canvas(0, 0);
        ((AlertDialog) third.promoDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        ClipboardManager clipboard = (ClipboardManager) third.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.youtube.com/watch?v=xyz", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is compared against the string stored under that raw resource id.
        assertEquals(third.getString(2131820713), ShadowToast.getTextOfLatestToast());
    }
}
