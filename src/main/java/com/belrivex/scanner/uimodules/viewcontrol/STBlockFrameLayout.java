/*
 * FrameLayout subclass that adds no behaviour of its own; its only constructor takes the context
 * and XML attributes that layout inflation supplies.
 */
package com.belrivex.scanner.uimodules.viewcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class STBlockFrameLayout extends FrameLayout {


    public STBlockFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
