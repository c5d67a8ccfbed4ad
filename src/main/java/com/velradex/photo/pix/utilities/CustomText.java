/*
 * A TextView with only the constructor used when inflating from XML, so it cannot be created
 * directly from code.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The label of an app in the share grid.
 */
public class CustomText extends TextView {

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
