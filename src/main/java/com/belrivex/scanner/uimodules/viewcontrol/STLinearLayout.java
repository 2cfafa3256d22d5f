/*
 * LinearLayout subclass with no added behaviour, built only through the context and attribute-set
 * constructor used by inflation.
 */
package com.belrivex.scanner.uimodules.viewcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class STLinearLayout extends LinearLayout {


    public STLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
