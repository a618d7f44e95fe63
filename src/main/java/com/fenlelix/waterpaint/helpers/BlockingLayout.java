package com.fenlelix.waterpaint.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.StylePickerActivity;

public class BlockingLayout extends ConstraintLayout {

    public boolean blockTouches = true;

    public BlockingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (blockTouches) {
            // String resource id of the message shown while touches are blocked
            ((StylePickerActivity) getContext()).toastResource(2131820717);
        }
        // Intercepting keeps the touch from reaching the child views
        return blockTouches;
    }

}
