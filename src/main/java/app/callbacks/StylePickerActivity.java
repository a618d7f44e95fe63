/*
 * Sets up the preference, style, color and remote config stores, adds the time the user spends on
 * screen to a stored total, builds paint items from style XML, and shows dialogs, toasts and a
 * link popup. The dialog and popupWindow fields hold the one currently shown of each; listeners in
 * this package reach back into them to dismiss, and onDestroy closes both. loadStyle finds the
 * n-th style element in a bundled XML resource and passes it to parseStyle, which reads prefs, so
 * onCreate must have run first.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.WaterPaint;

import base.HostActivity;
import base.RemoteConfig;
import choices.ChoicePair;
import choices.ChoiceSetting;
import colors.ColorStore;
import config.StyleKeys;
import settings.Setting;
import store.StyleStore;
import styles.PaintItem;
import billing.Entitlements;
import ui.PopupDismissTouchListener;
import values.BooleanSetting;
import values.FloatSetting;
import values.IntSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StylePickerActivity extends HostActivity {

  // Read by the kind 0 branch of NoOpClickListener.
  public static final int KIND_DEFAULT;
  public Entitlements prefs;
  public StyleStore styleStore;
  public ColorStore colorStore;
  public AlertDialog dialog;
  public PopupWindow popupWindow;
  public ConnectivityManager connectivityManager;
  // Set at construction and again in onResume; onPause adds the time elapsed since then to the
  // stored total.
  public long engagementStart = System.currentTimeMillis();
  public Boolean resumed = Boolean.FALSE;
  public RemoteConfig remoteConfig;

  static {
    KIND_DEFAULT = 0;
  }

  public StylePickerActivity() {
    // The callback is created but never registered.
    new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(Network network) {
        super.onAvailable(network);
        Objects.requireNonNull(StylePickerActivity.this);
      }

      @Override
      public void onLost(Network network) {
        super.onLost(network);
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Any failure, checked or not, is rethrown as it is through rethrow, without a wrapping
    // exception.
    try {
      super.onCreate(savedInstanceState);
      prefs = new Entitlements(this, "water_paint_pref");
      styleStore = new StyleStore(1);
      colorStore = new ColorStore(1);
      connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      remoteConfig = new RemoteConfig(5);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this.dialog != null && this.dialog.isShowing()) {
      this.dialog.dismiss();
    }

    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Starts from 0 when nothing is stored yet. Example: a stored 60000 ms plus 15000 ms since
    // resume saves 75000. commit() writes synchronously, so the total is written before onPause
    // returns.
    long timeEngaged = WaterPaint.sPref.getLong("engagement_time", 0);
    long resumedSpan = System.currentTimeMillis() - engagementStart;
    timeEngaged += resumedSpan;
    WaterPaint.sPref.edit().putLong("engagement_time", timeEngaged).commit();
  }

  @Override
  public void onResume() {
    super.onResume();
    engagementStart = System.currentTimeMillis();
  }

  // The unchecked cast to T lets a checked Throwable leave a method that declares none. The
  // RuntimeException return type exists only so callers can write throw rethrow(...); the method
  // never returns.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Builds a paint item from the element the parser is on. The element name selects the drawable
  // "style_<name>" and the display string, and each key in StyleKeys.ATTRIBUTES is read as an
  // attribute. The two function keys only set the chosen index on their choice settings, which are
  // added last as one pair; every other key becomes its own child setting. Example:
  // vector_field_influence="20" gives an int setting of 20 with 50 as its second argument. Premium
  // users get engagement 1, others 2.
  public PaintItem parseStyle(XmlPullParser parser) {

    Context context = WaterPaint.getContext();
    String[] vfFuns = context.getResources().getStringArray(R.array.vf_fun);
    String[] ccFuns = context.getResources().getStringArray(R.array.cc_fun);

    String name = parser.getName();
    Setting sl = null;
    ChoiceSetting ccFun =
        new ChoiceSetting(
            "cc_fun",
            context.getResources().getString(2131820588),
            0,
            new ArrayList<Setting>() {
              {
                for (String funName : ccFuns) {
                  add(new Setting(funName, funName));
                }
              }
            });
    ChoiceSetting vfFun =
        new ChoiceSetting(
            "vf_fun",
            context.getResources().getString(2131820784),
            0,
            new ArrayList<Setting>() {
              {
                for (String funName : vfFuns) {
                  add(new Setting(funName, funName));
                }
              }
            });
    ArrayList children = new ArrayList<>();
    for (String key : StyleKeys.ATTRIBUTES) {
      // A missing attribute yields null. The int and float parses then throw, while
      // Boolean.parseBoolean reads it as false.
      String val = parser.getAttributeValue(null, key);
      // Each key must also exist as a string resource; getIdentifier returns 0 when it is absent,
      // and getString(0) then throws.
      int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
      String desc = context.getResources().getString(resourceId);
      switch (key) {
        case "vector_field_influence":
          sl = new IntSetting(key, desc, Integer.parseInt(val), 50);
          children.add(sl);
          break;
        case "mouse_vel_influence":
          sl = new IntSetting(key, desc, Integer.parseInt(val), 500);
          children.add(sl);
          break;
        case "draw_using_mass":
          sl = new BooleanSetting(key, desc, Boolean.parseBoolean(val));
          children.add(sl);
          break;
        case "vf_fun":
          vfFun.value = Integer.parseInt(val);
          break;
        case "cc_fun":
          ccFun.value = Integer.parseInt(val);
          break;
        default:
          sl = new FloatSetting(key, desc, Float.parseFloat(val), 1.0f);
          children.add(sl);
          break;
      }
    }
    children.add(new ChoicePair(vfFun, ccFun));
    int resourceId = context.getResources().getIdentifier("style_" + name, "drawable", context.getPackageName());
    int nameId = context.getResources().getIdentifier(name, "string", context.getPackageName());
    int engagement = prefs.isPremium() ? 1 : 2;
    PaintItem item =
        new PaintItem(
            name, context.getResources().getString(nameId), resourceId, children, engagement);
    return item;
  }

  // The dialog is shown before its message view and button are looked up, because AlertDialog only
  // builds its content on show. After that the text is enlarged and the neutral button is
  // stretched to full width.
  public void showInfoDialog(int msg) {
    String message = this.getString(msg);
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(message);
    dialogBuilder.setNeutralButton("Got it", NoOpClickListener.ZERO);
    this.dialog = dialogBuilder.create();

    this.dialog.show();
    TextView text = this.dialog.findViewById(android.R.id.message);
    text.setTextSize(20);
    text.setGravity(Gravity.CENTER_HORIZONTAL);
    final Button button = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    button.setLayoutParams(layoutParams);
    button.setTextSize(20);
  }

  public void showStartupDialog() {
    // Skips the dialog while the activity is finishing or destroyed, because adding a window then
    // fails.
    if (!this.isFinishing() && !this.isDestroyed()) {
      Objects.requireNonNull(styleStore);
      final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      dialogBuilder.setView(R.layout.activity_startup);
      dialogBuilder.setCancelable(true);
      this.dialog = dialogBuilder.create();
      this.dialog.show();
      View supportParent = this.dialog.findViewById(com.fenlelix.waterpaint.R.id.ksad_js_top);
      // The two views in the startup layout get MenuClickListener kinds 0 and 1: one only closes
      // the dialog, the other also opens the link.
      supportParent.setOnClickListener(new MenuClickListener(this, 0));
      View cutParent = this.dialog.findViewById(R.id.dependency_ordering);
      cutParent.setOnClickListener(new MenuClickListener(this, 1));
    }
  }

  public int getDisplayRotation() {
    Display display;
    // From API 30 the activity's own display is used instead of the deprecated
    // WindowManager.getDefaultDisplay.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      display = this.getDisplay();
    } else {
      final WindowManager wm = getWindowManager();
      display = wm.getDefaultDisplay();
    }

    return display.getRotation();
  }

  // From API 30 the size is the window bounds minus navigation bar and cutout insets, counted even
  // when those are hidden. Example: bounds of 1080x2400 with an 80 px top cutout and a 120 px
  // bottom bar give 1080x2200. Older versions return the raw display metrics with nothing
  // subtracted.
  public Size getScreenSize() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final WindowManager windowManager = getWindowManager();
      final WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();

      WindowInsets windowInsets = windowMetrics.getWindowInsets();

      Insets insets =
          windowInsets.getInsetsIgnoringVisibility(
              WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

      int insetsWidth = insets.right + insets.left;
      int insetsHeight = insets.top + insets.bottom;
      Rect bounds = windowMetrics.getBounds();
      return new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return new Size(metrics.widthPixels, metrics.heightPixels);
    }
  }

  public void toastResource(int msgResourceId) {
    toast(getString(msgResourceId));
  }

  public void toast(String toastMsg) {
    // The message is read as HTML so tags render; a null message falls back to a fixed string
    // resource.
    CharSequence text =
        toastMsg != null
            ? Html.fromHtml(toastMsg, Html.FROM_HTML_MODE_LEGACY)
            : getString(2131820752);
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }

  public ViewGroup getRootViewGroup() {
    // Prefers the root of the content view's hierarchy. If that is missing or not a ViewGroup, it
    // uses the content view found through the window's decor view.
    final View fView = findViewById(android.R.id.content);
    if (fView != null) {
      final View rootView = fView.getRootView();
      if (rootView instanceof ViewGroup) {
        return (ViewGroup) rootView;
      }
    }
    final Window window = getWindow();
    final View contentView = window.getDecorView().findViewById(android.R.id.content);
    return (ViewGroup) contentView;
  }

  // Inflates the layout through data binding and fills binding variable 1 with a formatted string.
  // It then replaces any open popup with one 80% of the screen width: a 1080 px wide screen gives
  // 864 px. Finally it wires the mail view and each link button.
  public void showPopup(int layoutId) {
    Size size = getScreenSize();
    final ViewDataBinding binding =
        DataBindingUtil.inflate(
            (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
            layoutId,
            getRootViewGroup(),
            false);
    binding.setVariable(
        1,
        String.format(
            getResources().getString(2131820578),
            getResources().getString(2131820577),
            "3.7.2",
            108));
    final View root = binding.getRoot();
    // Close a popup that is still open
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    popupWindow = new PopupWindow(root, (int) (size.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setOutsideTouchable(true);
    popupWindow.getContentView().setClipToOutline(true);

    View mainLayout = root.findViewById(R.id.frame_layout);
    mainLayout.setOnClickListener(new MenuClickListener(this, 2));

    ConstraintLayout promotionLayout = root.findViewById(R.id.button_jpeg);
    for (int i = 0; i < promotionLayout.getChildCount(); i++) {
      // Every child is cast to ImageButton, so any other view type in that layout throws
      // ClassCastException.
      ImageButton b = (ImageButton) promotionLayout.getChildAt(i);
      b.setOnClickListener(new ActionClickListener(this, b));
    }
    popupWindow.setAnimationStyle(2131886857);
    popupWindow.setAttachedInDecor(false);
    // Display our popup window at the center.
    popupWindow.showAtLocation(this.getRootViewGroup(), Gravity.CENTER, 0, 0);
    // The touch interceptor is attached after the popup is shown and receives the popup it may
    // close.
    popupWindow.setTouchInterceptor(
        new PopupDismissTouchListener(this, popupWindow, R.id.action_context_bar));
  }

  // Walks the bundled XML and counts start tags other than the root "styles" element, parsing the
  // one whose count matches the swapped index. Example: with first_style_num 3, index 3 returns
  // the first style, index 0 returns the fourth, and other indices are unchanged. Returns null
  // when the index is past the last style.
  public PaintItem loadStyle(int index) throws IOException, XmlPullParserException {
    int defaultStylePosition = (int) remoteConfig.getValue("first_style_num");
    int count = 0;

    // The first style and the configured default style swap places
    if (index == defaultStylePosition) index = 0;
    else if (index == 0) index = defaultStylePosition;

    Context context = WaterPaint.getContext();
    // The resource parser is closed on every way out, a found style, the end or a parse error.
    try (XmlResourceParser parser = context.getResources().getXml(R.xml.network_security_config)) {
      while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

        if (parser.getEventType() == XmlPullParser.START_TAG
            && !parser.getName().equals("styles")) {
          if (count == index) {
            return this.parseStyle(parser);
          }
          count++;
        }

        parser.next();
      }
    }

    return null;
  }

}
