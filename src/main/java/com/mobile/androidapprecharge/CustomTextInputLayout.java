/*
 * A TextInputLayout that adds nothing; the two-argument constructor is the one layout inflation
 * calls for views declared in XML.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {
    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
