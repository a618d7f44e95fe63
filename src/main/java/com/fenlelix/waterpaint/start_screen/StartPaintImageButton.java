/*
 * Start-screen button that shows an icon over a background and opens the painting screen when
 * pressed. The background is a color, a drawable resource ID or an existing image File.
 * loadBackground passes valid sources to DrawableLoader, and onDrawableLoaded applies the result
 * either as the background or as the icon. Each icon or background change runs updateInvertState,
 * which samples the background and shows a color-inverted copy of the icon over dark backgrounds.
 * The sources and the inversion flag survive state saves in a Bundle and are sent as extras to
 * MainActivity.
 */
package com.fenlelix.waterpaint.start_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.o_2;

import c1.b_2;

import com.fenlelix.waterpaint.MainActivity;

import java.io.File;
import java.io.Serializable;

import callbacks.DrawableLoadedCallback;

import utils.ColorMatrices;
import utils.DrawableLoader;

public class StartPaintImageButton extends o_2 {
    // 是否反色了。
    public boolean inverted = false;
    // 原始的标志。
    public Drawable normalDrawable;
    // 反色后的标志。
    public Drawable invertedDrawable;
    // 背景的来源（资源ID或文件）。
    public Serializable backgroundSource;
    // 背景的颜色。
    public Integer backgroundColor;
    // 颜色页面的来源（资源ID或文件）。
    public Serializable colorPage;

    static {
        StartPaintImageButton.class.toString();
    }

    public StartPaintImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 图片加载完成后，设置为背景或颜色页面。
     *
     * @param source       图片的来源。
     * @param isBackground 是否作为背景，否则作为颜色页面。
     * @param drawable     加载回来的图片。
     */
    public static void onDrawableLoaded(StartPaintImageButton button, Serializable source, boolean isBackground, Drawable drawable) {
        // Bitmap backgrounds repeat in both directions instead of stretching. Clearing
        // backgroundColor makes saves and launches use the source instead of a color. A loaded
        // image that is not a background becomes the icon, and its source is kept as the color
        // page.
        if (isBackground) {
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            button.setBackground(drawable);
            button.backgroundColor = null;
            button.backgroundSource = source;
            // 图标已设置时才更新反色状态。
            if (button.normalDrawable != null) {
                button.updateInvertState();
            }
        } else {
            button.setNormalDrawable(drawable, source);
        }
    }

    /**
     * 更新是否反色的状态。
     */
    public final void updateInvertState() {
        // 获取颜色
        Drawable background = getBackground();
        Bitmap bitmap = null;
        // White is the fallback, so a background of an unhandled type, or a bitmap with no swatch
        // found, counts as bright and leaves the icon uninverted. In the luminance test below,
        // pure blue scores 0.0722 and inverts, while mid-gray 128 scores about 0.50 and does not.
        int color = Color.WHITE;
        b_2.d_2 dominantSwatch;

        if (background instanceof BitmapDrawable) {
            // 位图直接提取主色。
            bitmap = ((BitmapDrawable) background).getBitmap();
            b_2.b_3 builder = new b_2.b_3(bitmap);
            builder.c = 1;
            b_2 palette = builder.a();
            dominantSwatch = palette.e;
            if (dominantSwatch != null) {
                color = dominantSwatch.d;
            }
        } else if (background instanceof ColorDrawable) {
            // 纯色最简单
            color = ((ColorDrawable) background).getColor();
        } else if (background instanceof VectorDrawable || background instanceof GradientDrawable) {
            // 矢量，渐变稍微麻烦点。绘制成位图即可。
            // 创建16*16大小的位图
            bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // 生成画布
            Canvas canvas = new Canvas(bitmap);
            // 设置为画布的大小
            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            // 绘制到位图上
            background.draw(canvas);
            // 再提取颜色
            b_2.b_3 builder = new b_2.b_3(bitmap);
            builder.c = 1;
            dominantSwatch = builder.a().e;
            if (dominantSwatch != null) {
                color = dominantSwatch.d;
            }
        }
        // 计算亮度，过暗时反色。
        inverted = (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255 < 0.4f;

        // 矢量或者渐变背景需要复制一份。
        Drawable background2 = getBackground();
        boolean isGradientOrVector = background2 instanceof VectorDrawable || background2 instanceof GradientDrawable;
        // Only vector and gradient backgrounds are replaced by a fresh mutated copy; any other
        // background is set back as the same object. The icon is picked after the flag is
        // recomputed, so it matches the current background.
        if (isGradientOrVector) {
            // 因为 state 是共用的，所以要用 mutate 解绑。
            background2 = background2.getConstantState().newDrawable().mutate();
        }
        // 反色后，设置图片。
        setImageDrawable(inverted ? invertedDrawable : normalDrawable);
        setBackground(background2);// 背景
    }

    /**
     * 加载背景或颜色页面。
     *
     * @param backgroundPathOrResId 图片的资源ID或者路径。
     * @param isBackground          是否作为背景，否则作为颜色页面。
     */
    public final void loadBackground(Serializable backgroundPathOrResId, boolean isBackground) {
        // 获取是否可加载
        boolean loadable = false;
        // A null source is ignored. An Integer must name a resource of type drawable, and
        // getResourceTypeName throws for an unknown ID. Any other value loads only if it is a File
        // that exists, so a path given as a String is skipped.
        if (backgroundPathOrResId != null) {
            if (backgroundPathOrResId instanceof Integer && getContext().getResources().getResourceTypeName((Integer) backgroundPathOrResId).equals("drawable")) {
                loadable = true;
            } else {
                loadable = (backgroundPathOrResId instanceof File && ((File) backgroundPathOrResId).exists());
            }
        }
        // 不可加载时直接返回。
        if (!loadable) {
            return;
        }
        DrawableLoader.load(getContext(), backgroundPathOrResId, new DrawableLoadedCallback(this, backgroundPathOrResId, isBackground));
    }

    public final void setNormalDrawable(Drawable normalDrawable, Serializable colorPage) {
        this.normalDrawable = normalDrawable;
        this.colorPage = colorPage;
        // 设置反色
        if (this.normalDrawable == null) {
            invertedDrawable = null;
        } else {
            // The inverted icon is a mutated copy made from the constant state, so the inverting
            // filter stays off the normal icon. Passing null clears both icons, and
            // updateInvertState then shows no icon.
            invertedDrawable = normalDrawable.getConstantState().newDrawable().mutate();
            invertedDrawable.setColorFilter(new ColorMatrixColorFilter(ColorMatrices.invertMatrix));
        }
        // 图标和背景一起更新。
        updateInvertState();
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // A saved background color wins over a saved background source. The restored is_invert
        // value is overwritten whenever updateInvertState runs, which includes setBackgroundColor
        // when an icon is already set. A state that is not a Bundle passes straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            inverted = bundle.getBoolean("is_invert", false);
            if (bundle.containsKey("background_color")) {
                setBackgroundColor(bundle.getInt("background_color"));
            } else {
                loadBackground(bundle.getSerializable("background"), true);
            }
            loadBackground(bundle.getSerializable("color_page"), false);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // The background source and the background color are each stored only when set, and the
        // two setters clear each other. color_page is stored even when null, and restore then
        // ignores it through loadBackground.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("is_invert", inverted);
        if (backgroundSource != null) {
            bundle.putSerializable("background", backgroundSource);
        }
        if (backgroundColor != null) {
            bundle.putInt("background_color", backgroundColor);
        }
        bundle.putSerializable("color_page", colorPage);
        return bundle;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 按下时启动绘画界面。
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 创建 Intent 启动 MainActivity。
            Intent intent = new Intent(getContext(), MainActivity.class);
            // A plain color background is sent as background_color. Any other background sends
            // backgroundSource, which is null if none was loaded. is_invert travels only with a
            // color page. The event is still passed to the parent.
            if (getBackground() instanceof ColorDrawable) {
                intent.putExtra("background_color", ((ColorDrawable) getBackground()).getColor());
            } else {
                intent.putExtra("background", backgroundSource);
            }
            if (colorPage != null) {
                intent.putExtra("color_page", colorPage);
                intent.putExtra("is_invert", inverted);
            }
            getContext().startActivity(intent);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Dropping the source makes the saved state and the launch intent use this color.
        // Inversion is recomputed only when an icon exists.
        backgroundSource = null;
        backgroundColor = color;
        if (normalDrawable == null) {
            return;
        }
        updateInvertState();
    }
}
