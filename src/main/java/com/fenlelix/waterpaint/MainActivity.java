/*
 * Runs the main painting screen: it builds the toolbar or side navigation menu, opens PowerMenu
 * popups for tools, quality, saving and undo, and maps keyboard keys to zoom and pan on the shared
 * scene. Most work goes through the static MySurfaceView.scene and the surfaceView preferences, so
 * any change made here is seen by every other user of that scene. Menu clicks and activity results
 * are passed to MainActionHandler, each registration with its own integer. Saving flattens the
 * picture when JPEG is chosen and writes it through ImageUtils; sharing saves first and then wraps
 * the file in a FileProvider URI. Most taps first pass through showInterstitialThen, which may
 * show an ad and then always runs the follow-up.
 */
package com.fenlelix.waterpaint;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.apptutti.sdk.ApptuttiSDK;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powermenu.AbstractPowerMenu;
import com.skydoves.powermenu.CustomPowerMenu;

import base.BaseActivity;
import base.BannerTask;
import menu.PowerMenuItemData;
import menu.PowerMenuItemList;
import app.callbacks.Callback;
import app.callbacks.CancelClickListener;
import app.callbacks.LayoutRunnable;
import app.callbacks.MainActionHandler;
import app.callbacks.MenuActionHandler;
import app.callbacks.PromoClickListener;
import app.callbacks.SaveClickListener;
import app.callbacks.PaintRenderer;
import app.callbacks.ViewClickHandler;
import popup.MenuPositioner;
import ui.PopupDismissTouchListener;
import ui.TooltipManager;
import app.capture.ImageUtils;
import utils.QualityDrawables;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set once in onCreate from the display metrics. It is static, so any class can read it
     * without a reference to this activity.
     */
    public static float densityDpi;

    public SeekBar brushSizeBar;
    /**
     * Canvas view found in onCreate. Many methods read its prefs, toolController and canvas, so
     * they assume onCreate has already run.
     */
    public MySurfaceView surfaceView;
    /**
     * Holds only the popup built most recently; each menu builder below replaces it. onPause
     * dismisses whatever this points to at that moment.
     */
    public CustomPowerMenu<PowerMenuItemData, PowerMenuItemList> powerMenu;

    /**
     * The format picked in the save dialog. True flattens the picture onto its background and
     * saves it as JPEG.
     */
    public Boolean asJPEG = true;

    /**
     * Stays null until onCreateOptionsMenu runs. The icon update methods check it before using it,
     * and in landscape it holds the navigation view's menu, not an action bar menu.
     */
    public Menu optionsMenu;

    /**
     * Created in onCreate. If its queue holds any tooltip, showInterstitialThen skips the ad.
     */
    public TooltipManager tooltipManager;
    /**
     * All five launchers are registered in field initializers, which satisfies the AndroidX rule
     * that registration happens before the activity reaches STARTED. Only the integer given to
     * each MainActionHandler tells the result paths apart.
     */
    @NonNull
    public final ActivityResultLauncher<String> writeStorageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new MainActionHandler(this, 0));
    @NonNull
    public final ActivityResultLauncher<String> readStorageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new MainActionHandler(this, 1));

    /**
     * TakePicture writes the photo into the Uri given to launch and reports only whether that
     * worked. openCamera supplies that Uri.
     */
    @NonNull
    public final ActivityResultLauncher<Uri>
            takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new MainActionHandler(this, 2));
    @NonNull
    public final ActivityResultLauncher<String>
            cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new MainActionHandler(this, 3));

    /**
     * GetContent is launched with a MIME type string and may return null when the user backs out.
     * loadImageFromUri returns early on null.
     */
    @NonNull
    public final ActivityResultLauncher<String> openDocumentLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new MainActionHandler(this, 4));

    public void DoChangeTool(View v) {
        // The toolbar can call this with a view that findViewById did not find, and a null anchor
        // would break showPowerMenu.
        if (v == null) {
            return;
        }
        // Check if the next click should be skipped
        if (resumed) {
            // If yes, reset the flag and return
            resumed = false;
            // When the resumed flag is set, the first click after it is consumed here with no
            // other effect, and the flag is cleared so the next click works. DoChooseCustomColor
            // and onOptionsItemSelected use the same flag.
            return;
        }

        // Create a power menu
        CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList> builder;
        builder = new CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList>(this, new PowerMenuItemList());
        PowerMenuItemData item;

        // Add menu items to the power menu
        item = new PowerMenuItemData("drawing",
                getResources().getDrawable(R.drawable.gdt_ic_gesture_hand,
                        getTheme()));
        // Items are added in this order, so their positions in the popup are drawing 0, eraser 1,
        // color_picker 2 and zoom 3.
        builder.addItem(item);

        item = new PowerMenuItemData("eraser",
                getResources().getDrawable(R.drawable.fruit_port_peach,
                        getTheme()));
        builder.addItem(item);

        item = new PowerMenuItemData("color_picker",
                getResources().getDrawable(R.drawable.gdt_ic_native_download,
                        getTheme()));
        builder.addItem(item);

        item = new PowerMenuItemData("zoom", getResources().getDrawable(R.drawable.ic_capture,
                getTheme()));
        builder.addItem(item);

        // Row height is one and a half times the dimension. For example, if the dimension resolves
        // to 40 px, each row is 60 px. The same formula is repeated for every menu in this class.
        int height = (int) (getResources().getDimension(R.dimen.mtrl_extended_fab_top_padding) * 1.5f);
        builder.setHeight(height);
        builder.setMenuRadius(20.0f);
        builder.setMenuShadow(10.0f);
        builder.setShowBackground(false);
        builder.setLifecycleOwner(this);
        // Depends on the device orientation
        builder.setPadding((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1);

        // Build the power menu
        powerMenu = builder.build();
        // Each tool tap is handled by MainActionHandler with code 6. The listener is set after
        // build because build returns a new popup object.
        powerMenu.setOnMenuItemClickListener(new MainActionHandler(this, 6));

        // Show the power menu
        showPowerMenu(v);
    }

    public void DoChooseCustomColor(View clicked) {

        // Check if the next click should be skipped
        if (resumed) {
            // If yes, reset the flag and return
            resumed = false;
            return;
        }
        // Dismisses any tooltip anchored to the tapped view and resets the current tool mode
        // before the color step runs.
        tooltipManager.dismissById(clicked.getId());
        surfaceView.toolController.resetMode();
        // Begin interstitial showing step
        showInterstitialThen(new MainActionHandler(this, 5));
    }

    /**
     * Shows an interstitial ad when allowed, then runs the callback.
     */
    public void showInterstitialThen(@NonNull final Callback callback) {
        // Rendering stops before every check, so it also stops on the paths that skip the ad. The
        // callback runs after it in either case.
        surfaceView.stopRendering();
        // The interval is in minutes and is turned into milliseconds. For example, an interval of
        // 3 gives 3 × 1000 × 60 = 180000 ms, and an ad shown 100000 ms ago is skipped. Premium
        // users and a non-empty tooltip queue also skip the ad.
        if (prefs.isPremium() ||
                System.currentTimeMillis() - BaseActivity.lastInterstitialTime < remoteConfig.getDouble("interstitial_ad_interval") * 1000.0 * 60.0 ||
                tooltipManager.queue.size() > 0) {
            callback.onComplete();
            return;
        }
        // The timestamp changes only when the SDK reports ads enabled. When ads are disabled, the
        // interval check keeps measuring from the last real ad.
        if (ApptuttiSDK.getInstance().isAdsEnabled()) {
            ApptuttiSDK.getInstance().interstitialAd();
            // lastInterstitialTime is static on BaseActivity, so the interval counts across every
            // activity that extends it.
            BaseActivity.lastInterstitialTime = System.currentTimeMillis();
        }
        // The interstitial call does not wait for the ad to close, so the callback runs right
        // after the request.
        callback.onComplete();
    }

    /**
     * show Save Dialog helper UI function
     *
     * @param okClickListener
     * @param titleResID
     */
    public void showSaveDialog(@NonNull final Callback okClickListener, @StringRes int titleResID) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final ViewDataBinding dialogLayout =
                DataBindingUtil.inflate(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)), R.layout.ksad_interstitial_native_element, getRootViewGroup(), false);
        // The suggested name is "Painting " plus the current time in the pattern yyyyMMdd_HHmmss,
        // formatted with Locale.US so the digits stay ASCII whatever the device language.
        dialogLayout.setVariable(3, "Painting " + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        dialogLayout.setVariable(5, Boolean.TRUE);
        dialogLayout.setVariable(4, Boolean.FALSE);
        // The contest choice defaults to true when the preference has never been written.
        dialogLayout.setVariable(2, WaterPaint.sPref.getBoolean("is_submit_to_contest", true));
        CheckedTextView termsOfService = dialogLayout.getRoot().findViewById(R.id.ksad_download_bar_space);
        TextInputLayout captchaContainer = dialogLayout.getRoot().findViewById(R.id.klevin_ll_text_content);
        // The view may be missing from the inflated layout, so the click handler is attached only
        // when it exists. SaveClickListener still receives the possibly null reference.
        if (termsOfService != null) {
            termsOfService.setOnClickListener(new ViewClickHandler(dialogLayout));
        }
        builder.setView(dialogLayout.getRoot());

        // Non-cancelable: back and outside taps do not close the dialog, so it ends only through
        // one of its two buttons.
        builder.setCancelable(false);

        // titleResID becomes the positive button's label, not the dialog title.
        String ok = getResources().getString(titleResID);
        final SaveClickListener saveClickListener = new SaveClickListener(this, dialogLayout, termsOfService, captchaContainer, okClickListener);
        builder.setPositiveButton(ok, saveClickListener);

        String cancel = getResources().getString(2131820586);
        final CancelClickListener cancelClickListener = CancelClickListener.cancel;
        builder.setNegativeButton(cancel, cancelClickListener);

        builder.create().show();
    }


    public void openCamera() {
        // When permission is already granted, a capture Uri is created and the camera is launched,
        // with the result going to handler code 2. Otherwise the permission request goes to
        // handler code 3.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                final Uri captureOutputUri = ImageUtils.createCaptureUri(this);
                takePictureLauncher.launch(captureOutputUri, null);
            } catch (@NonNull IOException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA, null);
        }

    }

    public void handleToolbarItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ksad_actionbar_landscape_vertical:
                canvasDPIMenu(this.findViewById(R.id.ksad_actionbar_landscape_vertical));
                break;
            case R.id.color_book_title:
                startActivity(new Intent(MainActivity.this, NewSettingActivity.class));
                break;
            case R.id.auto:
                // GONE counts as hidden too, so the first tap shows the bar even if a layout
                // started it as GONE. Hiding uses INVISIBLE, so the bar keeps its place in the
                // layout.
                if (brushSizeBar.getVisibility() == View.INVISIBLE || brushSizeBar.getVisibility() == View.GONE) {
                    brushSizeBar.setVisibility(View.VISIBLE);
                } else {
                    brushSizeBar.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.enterAlways:
                View clicked = this.findViewById(R.id.enterAlways);
                if (clicked == null) {
                    break;
                }
                // Draw the image on the surface bitmap
                MySurfaceView.scene.drawImage(surfaceView.getSurfaceBitmap());
                // Create a power menu item list
                final PowerMenuItemList list = new PowerMenuItemList();
                // Create a power menu builder
                final CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList> builderSave;
                builderSave = new CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList>(this, list);
                // Add a "Save" menu item
                PowerMenuItemData add;
                add = new PowerMenuItemData("save",
                        getResources().getDrawable(R.drawable.gdt_ic_seekbar_background,
                                getTheme()));
                builderSave.addItem(add);
                // Add an "Upload" menu item
                add = new PowerMenuItemData("upload",
                        getResources().getDrawable(R.drawable.ic_blank_image, getTheme()));
                builderSave.addItem(add);
                // Add a "Share" menu item
                add = new PowerMenuItemData("share",
                        getResources().getDrawable(R.drawable.gdt_ic_volume_off, getTheme()));
                builderSave.addItem(add);

                builderSave.setPadding(2);
                int height = (int) (getResources().getDimension(R.dimen.mtrl_extended_fab_top_padding) * 1.5f);
                builderSave.setHeight(height);
                builderSave.setMenuRadius(20.0f);
                builderSave.setMenuShadow(10.0f);
                builderSave.setShowBackground(false);
                builderSave.setLifecycleOwner(this);

                // Check if the device has a camera and add a "Capture" menu item if true
                PackageManager packageManager = getPackageManager();
                // FEATURE_CAMERA_ANY counts front, back and external cameras. When one exists,
                // capture is added last, at position 3 after save, upload and share.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

                    // Add a "Capture" menu item
                    add = new PowerMenuItemData("capture",
                            getResources().getDrawable(R.drawable.fruit_land_pear, getTheme()));
                    builderSave.addItem(add);
                }
                // Build the power menu
                powerMenu = builderSave.build();
                // Clicks in this save menu go to MainActionHandler with code 8.
                powerMenu.setOnMenuItemClickListener(new MainActionHandler(this, 8));
                // Show the power menu
                showPowerMenu(clicked);
                break;
            case R.id.action_context_bar:
                showPopup(R.layout.dialog_resetpw);

                break;
            case R.id.confirm_btn:
                View clicked_undo = this.findViewById(R.id.confirm_btn);
                if (clicked_undo == null) {
                    break;
                }
                Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_down_24dp,
                        getTheme());
                // Undo is offered only when history has at least one entry and saveCount reads
                // zero. The value is computed once here and passed to MenuActionHandler, so the
                // open menu does not follow later changes.
                final boolean hasUndo = MySurfaceView.scene.history.size() > 0
                        && MySurfaceView.scene.saveCount.get() == 0;
                if (!hasUndo) {
                    int matchingColor = getResources().getColor(R.color.mbridge_interstitial_black, getTheme());
                    icon.setTint(matchingColor);
                } else {
                    icon.setTintList(null);
                }

                // Create a power menu item list
                final PowerMenuItemList listUndo = new PowerMenuItemList();
                // Create a power menu builder
                final CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList> builderUndo;
                builderUndo = new CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList>(this, listUndo);

                // Add an "Undo" menu item
                PowerMenuItemData addUndo;
                addUndo = new PowerMenuItemData("undo",
                        getResources().getDrawable(R.drawable.ic_arrow_down_24dp, getTheme()));
                builderUndo.addItem(addUndo);
                // Add a "Clear" menu item
                addUndo = new PowerMenuItemData("clear",
                        getResources().getDrawable(R.drawable.fruit_land_grapes, getTheme()));
                builderUndo.addItem(addUndo);
                // Add a "Draw logo" menu item
                addUndo = new PowerMenuItemData("draw_logo",
                        getResources().getDrawable(R.drawable.gdt_ic_video_detail_close,
                                getTheme()));
                builderUndo.addItem(addUndo);

                builderUndo.setPadding(2);
                int heightUndo = (int) (getResources().getDimension(R.dimen.mtrl_extended_fab_top_padding) * 1.5f);
                builderUndo.setHeight(heightUndo);
                builderUndo.setMenuRadius(20.0f);
                builderUndo.setMenuShadow(10.0f);
                builderUndo.setShowBackground(false);
                builderUndo.setLifecycleOwner(this);
                // Build the power menu
                powerMenu = builderUndo.build();
                // Unlike the other menus, this one uses MenuActionHandler and receives hasUndo as
                // computed when the menu was built.
                powerMenu.setOnMenuItemClickListener(new MenuActionHandler(this, hasUndo));

                showPowerMenu(clicked_undo);
                break;
            default:
                break;
        }


    }

    public void checkStoragePermissionAndSave() {
        // Check if the Android version is older than Q && WRITE_EXTERNAL_STORAGE is false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request permission to write to external storage
            writeStorageLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
        } else {
            // Save the image
            saveImage(true, asJPEG);
        }
    }

    /**
     * The popup reference is read by reflection from the protected field "menuWindow" declared on
     * AbstractPowerMenu itself, not on a subclass. If the library renames that field, the
     * exception is only logged and the menu still shows without the custom touch interceptor. If
     * the field's type changes, the ClassCastException is not caught.
     */
    public void showPowerMenu(View clicked) {
        // Check if the activity is finishing
        if (isFinishing()) {
            // Showing a popup on a window that is finishing can throw a bad token error, so
            // nothing is positioned or shown.
            return;
        }

        // Check the orientation of the device
        final int orientation = getResources().getConfiguration().orientation;
        final boolean actionMenuClick = clicked instanceof androidx.appcompat.view.menu.ActionMenuItemView;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // MenuPositioner receives 1 in portrait and 0 in landscape, matching the toolbar and
            // the side navigation layout chosen in onCreate.
            new MenuPositioner(powerMenu, clicked, 1).run();
        } else {
            new MenuPositioner(powerMenu, clicked, 0).run();
        }

        // Callers check for null before calling, and clicked must not be null because its id is
        // read for the touch interceptor below.
        try {

            // Read the private popup window field of the AbstractPowerMenu class
            Field powerMenuPopupField = AbstractPowerMenu.class.getDeclaredField("menuWindow");
            // Set the accessibility of the powerMenuPopupField object to accessible
            powerMenuPopupField.setAccessible(true);
            // Get the value of the powerMenuPopupField object
            PopupWindow powerMenuPopup = (PopupWindow) powerMenuPopupField.get(powerMenu);
            // Set the touch interceptor for the powerMenuPopup object
            powerMenuPopup.setTouchInterceptor(new PopupDismissTouchListener(this, powerMenuPopup, clicked.getId()));


        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Print the exception details
            e.printStackTrace();
        }

    }

    /**
     * @param withUI
     */
    public final Uri saveImage(boolean withUI, boolean asJPEG) {
        // Save a bitmap image and return its URI
        PaintRenderer scene = MySurfaceView.scene;
        // PNG saves go straight from the live painting bitmap, so its transparency is kept.
        Bitmap bitmap = scene.bitmap;
        // JPEG images are flattened onto the background
        if (asJPEG) {
            // The background is copied so that drawing the page and painting onto it never changes
            // the scene's own background bitmap.
            if (scene.backgroundBitmap != null) {
                // Copy the background bitmap
                bitmap = scene.backgroundBitmap.copy(scene.backgroundBitmap.getConfig(), true);
            } else {
                // With no background, a blank ARGB_8888 bitmap the size of the painting is filled
                // with fillPaint's color and used as the base.
                bitmap =
                        Bitmap.createBitmap(scene.bitmap.getWidth(), scene.bitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(scene.fillPaint.getColor());
            }

            Canvas finalBitmapCanvas = new Canvas(bitmap);

            // The page, then the painting, each stretched over the whole picture
            if (scene.sourceBitmap != null) {
                // Passing a null source rect and the clip bounds stretches the whole bitmap over
                // the whole base. For example, a 500×400 painting on a 1000×800 background is
                // drawn at twice its size.
                finalBitmapCanvas.drawBitmap(scene.sourceBitmap, null, finalBitmapCanvas.getClipBounds(), null);
            }
            finalBitmapCanvas.drawBitmap(scene.bitmap, null, finalBitmapCanvas.getClipBounds(), null);
        }
        // Create a filename with the current timestamp
        String fileDescription =
                "WP_" + new android.icu.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Save the bitmap
        Uri imageUri = null;
        // The file name is "WP_" plus the current time. ImageUtils is given the app name and the
        // format flag.
        try {
            imageUri = ImageUtils.saveBitmap(this, bitmap,
                    getResources().getString(R.string.app_name),
                    fileDescription, asJPEG);
        } catch (@NonNull IOException e) {
            // get main extensions .jpeg/.png
            String mainExtension = asJPEG ? ".jpeg" : ".png";
            // If the image is not saved, insert the image into the system
            String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    fileDescription + mainExtension, "");
            // MediaStore.Images.Media.insertImage returns a string URI, or null when the insert
            // fails. Null stays null, so callers get no Uri.
            imageUri = inserted == null ? null : Uri.parse(inserted);
            // Print the exception details
            e.printStackTrace();
        }

        WaterPaint.sPref.getBoolean("is_submit_to_contest", false);
        // Tell the user that the image was saved
        if (withUI && imageUri != null) {
            // The toast appears only for a save that produced a Uri and was asked to show UI.
            // shareImage passes false, so sharing shows no save toast.
            toast(getResources().getString(R.string.sub_saved_local));
        }

        return imageUri;
    }

    /**
     * @param c
     */
    public void updateColorIcon(int c) {

        // The background must be a LayerDrawable holding a GradientDrawable under that layer id,
        // or the casts throw. A missing layer is skipped.
        Drawable layerDrawable = findViewById(R.id.brightnessSlideBar).getBackground();
        if (Objects.nonNull(layerDrawable)) {
            GradientDrawable backgroundColor =
                    (GradientDrawable) ((LayerDrawable) layerDrawable).findDrawableByLayerId(R.id.autoCompleteToEnd);
            if (backgroundColor != null) {
                backgroundColor.setColor(c);
            }
        }

        if (optionsMenu != null) {
            // The same color goes into the layer of the menu item's icon, so the action bar or
            // navigation icon matches the slider background.
            Drawable brightnessIcon = optionsMenu.findItem(R.id.auto).getIcon();
            GradientDrawable colorDrawable =
                    (GradientDrawable) ((LayerDrawable) brightnessIcon).findDrawableByLayerId(R.id.autoCompleteToEnd);
            if (colorDrawable != null) {
                colorDrawable.setColor(c);
            }
        }
    }

    public void updateQualityIcon() {
        if (optionsMenu == null) return;
        SharedPreferences prefs = surfaceView.prefs;
        // quality_index defaults to 0 and must fall inside QualityDrawables.names. The drawable is
        // found by name at runtime.
        int idx = prefs.getInt("quality_index", 0);
        MenuItem item = optionsMenu.findItem(R.id.ksad_actionbar_landscape_vertical);
        int drawableResId =
                getResources().getIdentifier(QualityDrawables.names[idx], "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name. The icon is set only when the
        // menu actually contains the item.
        if (item != null) {
            item.setIcon(ResourcesCompat.getDrawable(getResources(), drawableResId, null));
        }
    }

    public void updateBrushIcon() {
        if (optionsMenu == null) return;
        SharedPreferences prefs = surfaceView.prefs;
        // The radius default of 2.0 matches the one used for the seek bar in onCreate.
        float size = prefs.getFloat("brush_radius", 2.0f);
        final LayerDrawable drawable =
                (LayerDrawable) optionsMenu.findItem(R.id.auto).getIcon();
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        GradientDrawable layer =
                (GradientDrawable) drawable.findDrawableByLayerId(R.id.autoCompleteToEnd);
        // brush radius scaled by 5, at least 0.2
        size =
                size / 5.0f < 0.2f ? 0.2f : size / 5.0f;
        // scale the brush dot around the icon's center
        if (layer != null)
            layer.setBounds((int) (iw * (1 - size) / 2), (int) (ih * (1 - size) / 2), (int) (iw * (1 + size) / 2),
                    (int) (ih * (1 + size) / 2));
    }

    /**
     * @param asJPEG
     */
    public final void shareImage(boolean asJPEG) {
        // get main extensions jpeg/png
        String extension = asJPEG ? "jpeg" : "png";
        String message = getResources().getString(R.string.user_downloaded_image);
        // Save the image and get its URI

        Uri uri =
               saveImage(false, asJPEG);
        // Stop if the image could not be saved
        if (uri == null) {
            toastResource(R.string.share_failed);
            return;
        }
        String path;
        // Check if URI is a file or content
        boolean isContentScheme = ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
        // For content URIs, the file path is read from the MediaStore DATA column. The cursor is
        // closed in finally, even if getColumnIndexOrThrow throws.
        if (isContentScheme) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor =
                        this.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int column_index =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                } else {
                    path = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // file URIs already carry the path. Any other scheme leaves path null, and the share
            // stops with a failure toast.
            path = uri.getPath();
        } else {
            path = null;
        }
        // Stop if no file path could be obtained
        if (path == null) {
            toastResource(R.string.share_failed);
            return;
        }
        // Create a FileProvider URI
        String auth = getApplicationContext().getPackageName() + ".provider";
        File file = new File(path);
        uri = FileProvider.getUriForFile(this, auth, file);
        // Create a sharing intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_ORIGINATING_URI, uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The type becomes image/jpeg or image/png, matching the format saveImage just wrote.
        intent.setType("image/" + extension);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent shareIntent = Intent.createChooser(intent, "Share File");
        // Grant URI access to every activity that can handle the chooser intent
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read and write access to the FileProvider Uri is granted to each package that the query
        // returns.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Start the sharing intent
        startActivity(shareIntent);
    }

    /**
     * @param uri
     */
    public void loadImageFromUri(@Nullable final Uri uri) {
        if (uri == null) {
            return;
        }
        final Bitmap unsafeBitmap;
        try {
            // IOException and a null result both return quietly, so the current painting stays as
            // it is.
            unsafeBitmap = ImageUtils.decodeBitmap(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (unsafeBitmap == null) {
            return;
        }
        final int orientation = getResources().getConfiguration().orientation;
        // The decoded picture is rotated according to the current screen orientation before it
        // becomes the painting.
        final Bitmap selectedImageBitmap = ImageUtils.rotateBitmap(unsafeBitmap, orientation);
        // Use a mutable ARGB_8888 copy of the bitmap

        MySurfaceView.scene.bitmap =
                selectedImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        MySurfaceView.scene.updateLayout(surfaceView);
        // The new layout is applied first and then recorded with pushUndo, so undo returns to the
        // loaded picture.
        MySurfaceView.scene.pushUndo();
        // The old page is cleared after loading, so restore_contours returns early and a JPEG save
        // no longer draws that page under the loaded picture.
        MySurfaceView.scene.sourceBitmap = null;
    }

    public void canvasDPIMenu(View clicked) {
        if (clicked == null) {
            return;
        }
        MySurfaceView.scene.drawImage(surfaceView.getSurfaceBitmap());
        final CustomPowerMenu.Builder<PowerMenuItemData, PowerMenuItemList> builder;
        builder = new CustomPowerMenu.Builder<>(this, new PowerMenuItemList());
        builder.setPadding(2);
        int height = (int) (getResources().getDimension(R.dimen.mtrl_extended_fab_top_padding) * 1.5f);
        builder.setHeight(height);
        builder.setMenuRadius(20.0f);
        builder.setMenuShadow(10.0f);
        builder.setShowBackground(false);
        builder.setLifecycleOwner(this);
        // Add a menu item for each quality

        for (String quality : QualityDrawables.names) {

            int resId = getResources().getIdentifier(quality, "drawable", getPackageName());
            builder.addItem(new PowerMenuItemData(getResources().getDrawable(resId, getTheme())));
        }
        // Build the power menu
        powerMenu = builder.build();
        powerMenu.setOnMenuItemClickListener(new MainActionHandler(this, 7));
        showPowerMenu(clicked);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup from showPopup. The activity goes back only when no
        // popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_canvas);
        // densityDpi is an int on DisplayMetrics and is stored here as a float.
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Canvas surface
        surfaceView = findViewById(R.id.ksad_download_control_bg_image);



        // initViews runs before the toolbar and navigation setup and before the surfaceView fields
        // below are used.
        initViews();
        Toolbar toolbar = null;

        // portrait uses a toolbar, landscape a navigation view
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            toolbar = findViewById(R.id.item_power_menu_layout);
            // In portrait the menu is inflated into the toolbar here, and setSupportActionBar also
            // leads the framework to call onCreateOptionsMenu.
            setSupportActionBar(toolbar);
            toolbar.inflateMenu(R.menu.main_menu);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            // landscape
            NavigationView navigationView = findViewById(R.id.iv_listitem_express);
            // In landscape there is no action bar, so onCreateOptionsMenu is called by hand with
            // the navigation menu. That makes optionsMenu point to it, and item taps are sent on
            // to onOptionsItemSelected through onNavigationItemSelected.
            onCreateOptionsMenu(navigationView.getMenu());
            // A null tint list keeps each icon's own colors, which the color and brush icon
            // updates rely on.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
        }



        brushSizeBar = findViewById(R.id.autoComplete);
        // The bar stores ten steps per radius unit. For example, radius 2.0 sets progress 20, and
        // progress 35 is saved as 3.5.
        brushSizeBar.setProgress(
                Math.round(surfaceView.prefs.getFloat("brush_radius", 2.0f) * 10.0f));

        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float progressValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress / 10.0f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressValue = seekBar.getProgress() / 10.0f;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The radius is written once per drag, when the touch ends, not on every step.
                // apply() writes in the background.
                surfaceView.prefs.edit().putFloat("brush_radius", progressValue).apply();
            }
        });

        // Overlay Layout
        surfaceView.overlayLayout = findViewById(R.id.klevin_vv_videoview_container);

        // Tooltips
        this.tooltipManager = new TooltipManager(this);

        // Promo video dialog for users that are not engaged long enough yet
        long engagementTime = WaterPaint.sPref.getLong("engagement_time", 0);
        // When first_launch_millis is unset, the default is now, which gives zero days.
        long firstLaunchMillis =
                WaterPaint.sPref.getLong("first_launch_millis", System.currentTimeMillis());
        float daysFromFirstInstall =
                (System.currentTimeMillis() - firstLaunchMillis) / 8.64E07F;
        double hoursEngage = remoteConfig.getDouble("hrs_engage");
        double daysSinceFirstInstall = remoteConfig.getDouble("days_first_install");
        boolean shouldAskForReview =
                ((engagementTime >
                        hoursEngage * 3.6E06) && (daysFromFirstInstall > daysSinceFirstInstall));
        if (!shouldAskForReview) {
            String youtubePromoVideoCode =
                    (String) remoteConfig.values.getOrDefault("youtube_promo_video", "");
            // The promo shows only when the code is non-empty and differs from last_showed_promo,
            // so each code is offered until that preference records it.
            boolean canShowYoutubePromo = !youtubePromoVideoCode.isEmpty() &&
                    !surfaceView.prefs.getString("last_showed_promo", "").equals(youtubePromoVideoCode);
            // The finishing and destroyed checks keep the dialog off a window that is going away.
            if (canShowYoutubePromo && !isFinishing() && !isDestroyed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.promo_video_title))
                        .setNegativeButton(R.string.no_thanks, CancelClickListener.noOp)
                        .setNeutralButton(2131820751, new PromoClickListener(this, youtubePromoVideoCode, 0))
                        .setPositiveButton(R.string.promo_video_watch, new PromoClickListener(this, youtubePromoVideoCode, 1));

                promoDialog = builder.create();
                promoDialog.show();

            }
        }

        if (!prefs.isPremium()) {
            bannerTimer = new Timer();
            // The task starts at once and repeats at a fixed rate. The resource is in seconds, so
            // 30 becomes a period of 30000 ms. It runs on the Timer's own thread, and premium
            // users get no timer.
            bannerTimer.scheduleAtFixedRate(new BannerTask(this), 0, getResources().getInteger(R.integer.banner_ad_rotate_frequency) * 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is saved for the icon update methods. The same method serves the toolbar menu
        // in portrait and the navigation menu when called from onCreate.
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.tooltipManager.dismiss(true);

        if (surfaceView != null && surfaceView.prefs != null) {
            // Stops surfaceView's preference listener from being called after the activity is
            // gone.
            surfaceView.prefs.unregisterOnSharedPreferenceChangeListener(surfaceView.listener);
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The tool mode is reset for every key, including keys that fall through to the default
        // case.
        surfaceView.toolController.resetMode();
        float zoomAmount = 1.0f;
        float dx = 0;
        float dy = 0;
        boolean isModeled = false;
        switch (keyCode) {
            // Z, plus and the unknown key code zoom by 0.98. Delete, minus and X zoom by 1.02.
            // Arrows and WASD pan by 0.02 on one axis.
            case KeyEvent.KEYCODE_UNKNOWN:
            case KeyEvent.KEYCODE_Z:
            case KeyEvent.KEYCODE_PLUS:
                zoomAmount = 0.98f;
                isModeled = true;
                break;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_MINUS:
            case KeyEvent.KEYCODE_X:
                zoomAmount = 1.02f;
                isModeled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_A:
                dx = -0.02f;
                isModeled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_D:
                dx = 0.02f;
                isModeled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_W:
                dy = -0.02f;
                isModeled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_S:
                dy = 0.02f;
                isModeled = true;
                break;
            default:
                // Keys not listed here are passed to super with no redraw, although the tool mode
                // was already reset above.
                return super.onKeyDown(keyCode, event);
        }
        this.tooltipManager.dismissById(surfaceView.getId());
        // Only one kind of move happens per key. A zoom key never pans, because zoomAmount is 1.0
        // for every pan key.
        if (zoomAmount != 1.0f) {
            MySurfaceView.scene.zoom(zoomAmount);
        } else if (dx != 0 || dy != 0) {
            MySurfaceView.scene.pan(dx, dy);
        }

        // The scene is redrawn onto the view's canvas and the view is invalidated, so the change
        // shows on the next frame.
        MySurfaceView.scene.drawTo(surfaceView.canvas);
        surfaceView.invalidate();
        // Every case that reaches this line set isModeled to true, so handled keys return true
        // without calling super.
        return isModeled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (resumed) {
            resumed = false;
        } else {
            tooltipManager.dismissById(item.getItemId());
            // Only the settings item opens at once. Every other item goes through
            // showInterstitialThen first, and LayoutRunnable handles it afterwards.
            if (item.getItemId() == R.id.color_book_title) {
                handleToolbarItem(item);
            } else {
                showInterstitialThen(new LayoutRunnable(this, item));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Navigation items in landscape share the options path, including the resumed click skip
        // and the interstitial step.
        return onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the most recent popup so it does not stay open over a paused activity.
        if (Objects.nonNull(powerMenu) && powerMenu.isShowing()) {
            powerMenu.dismiss();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On gaining focus, the brush, quality and color icons are refreshed from the preferences.
        // The color defaults to 0 when none is stored.
        if (hasFocus) {
            updateBrushIcon();
            updateQualityIcon();
            updateColorIcon(surfaceView.prefs.getInt("color", 0));
        } else {
            // Losing focus dismisses tooltips with false, while onDestroy passes true.
            this.tooltipManager.dismiss(false);
        }
    }

    public void restore_contours(View v) {
        this.tooltipManager.dismissById(v.getId());
        // Both the source picture and alphaMask are required. Without either one, nothing
        // changes, and loadImageFromUri clears sourceBitmap.
        if (MySurfaceView.scene.sourceBitmap == null ||
                MySurfaceView.scene.alphaMask == null) {
            return;
        }
        // The current tool mode is saved here and dispatched again at the end, after resetMode
        // cleared it.
        final int lastMode = surfaceView.toolController.mode;
        MySurfaceView.scene.drawImage(surfaceView.getSurfaceBitmap());
        // The save is started before the mask erases painted pixels. The drawImage call above
        // comes first, so it runs on the synced scene.
        MySurfaceView.scene.saveAsync();
        surfaceView.toolController.resetMode();
        final Bitmap restored_contour = MySurfaceView.scene.alphaMask;
        final Paint restoreContourPaint = new Paint();
        if (MySurfaceView.scene.inverted) {
            restoreContourPaint.setColor(Color.WHITE);
        }
        // DST_OUT keeps the destination scaled by one minus the source alpha. Painted pixels are
        // erased wherever alphaMask is opaque. For example, destination alpha 200 under source
        // alpha 128 becomes about 200 × (1 − 128/255) ≈ 100.
        restoreContourPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // With filtering off, the erased edges line up pixel for pixel with alphaMask.
        restoreContourPaint.setFilterBitmap(false);
        // The mask is drawn at the origin without scaling, so it covers the painting from its
        // top-left corner at its own size.
        MySurfaceView.scene.bitmapCanvas.drawBitmap(restored_contour, 0.0f, 0.0f,
                restoreContourPaint);
        MySurfaceView.scene.drawTo(surfaceView.canvas);
        surfaceView.invalidate();
        surfaceView.resetVectorField(surfaceView.kernelAddress);
        // After the erase, the vector field is reset and the mass is smoothed with init_mass,
        // which defaults to 0, and a factor of 1.
        final float massOnPaint = surfaceView.prefs.getFloat("init_mass", 0.0f);
        surfaceView.smoothMass(surfaceView.kernelAddress, massOnPaint, 1f);
        surfaceView.toolController.dispatchMode(lastMode);
    }

}
