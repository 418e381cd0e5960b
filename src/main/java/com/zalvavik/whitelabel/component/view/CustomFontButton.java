package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, in the theme's font.
 */
public class CustomFontButton extends Button {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
