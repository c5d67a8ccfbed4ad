/*
 * Shows the metaball layout in a dialog the user cannot cancel, stretched to fill the window and
 * anchored at the bottom.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velradex.photo.pix.R;

public class MetaballDialog extends Dialog {


    public MetaballDialog(Context context) {
        super(context, R.style.NewDialog);
        setContentView(R.layout.metaball);
        setCancelable(false);

        // The window's current attributes are copied first so the theme's other settings survive;
        // only size, gravity and offset are overridden.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        Window window = getWindow();
        if (window != null) {
            wmlp.copyFrom(window.getAttributes());
        }


        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y is an offset of 160 pixels upward from the bottom edge.
        wmlp.y = 160;

        if (window != null) {
            window.setAttributes(wmlp);
        }
    }
}
