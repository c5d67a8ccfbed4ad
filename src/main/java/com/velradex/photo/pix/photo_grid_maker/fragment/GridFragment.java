/*
 * Builds one collage grid page from its arguments. It inflates the given layout and wires up
 * between one and six frame ImageViews, each with its own ImageTouchListener, in slot order. The
 * frame views, their saved layout params, the listeners and the background view are fields
 * inherited from GridMakerFragment. The fragment itself is each listener's host and double-tap
 * callback. The page background comes from PixConfig.
 */
package com.velradex.photo.pix.photo_grid_maker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.photo_grid_maker.GridMakerFragment;
import com.velradex.photo.pix.photo_grid_maker.gesture.ImageTouchListener;
import com.velradex.photo.pix.utilities.PixConfig;

public class GridFragment extends GridMakerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the view is created; missing keys fall back to a
        // single-frame layout with one slot.
        final Bundle args = getArguments();
        final int layout = args.getInt("layout", R.layout.single1_fragment_layout);
        // The "tab" value is the number of slots to wire. For example, 3 sets up slots 1 to 3 and
        // leaves the fields for slots 4 to 6 untouched.
        final int count = args.getInt("tab", 1);

        final View result = inflater.inflate(layout, container, false);

        // The layout must contain the view id for every slot up to count; higher ids are never
        // looked up.
        frameImage1 = (ImageView) result.findViewById(R.id.image_division2_firstframe_1);

        // Saved layout params, when present, replace the inflated ones before the touch listener
        // is attached.
        if (frameParams1 != null)
            frameImage1.setLayoutParams(frameParams1);

        // Slot numbers are 1-based and double as the position reported to the host. Each slot gets
        // its own ScaleRotateListener.
        touchListener1 = new ImageTouchListener(1, this, new ScaleRotateListener(), frameImage1, this);

        frameImage1.setOnTouchListener(touchListener1);

        if (count > 1) {
            // Slots 2 to 6 repeat the slot 1 pattern, each guarded by its own count check.
            frameImage2 = (ImageView) result.findViewById(R.id.image_division2_firstframe_2);
            if (frameParams2 != null)
                frameImage2.setLayoutParams(frameParams2);
            touchListener2 = new ImageTouchListener(2, this, new ScaleRotateListener(), frameImage2, this);
            frameImage2.setOnTouchListener(touchListener2);
        }

        if (count > 2) {
            frameImage3 = (ImageView) result.findViewById(R.id.image_division2_firstframe_3);
            if (frameParams3 != null)
                frameImage3.setLayoutParams(frameParams3);
            touchListener3 = new ImageTouchListener(3, this, new ScaleRotateListener(), frameImage3, this);
            frameImage3.setOnTouchListener(touchListener3);
        }

        if (count > 3) {
            frameImage4 = (ImageView) result.findViewById(R.id.image_division2_firstframe_4);
            if (frameParams4 != null)
                frameImage4.setLayoutParams(frameParams4);
            touchListener4 = new ImageTouchListener(4, this, new ScaleRotateListener(), frameImage4, this);
            frameImage4.setOnTouchListener(touchListener4);
        }
        if (count > 4) {
            frameImage5 = (ImageView) result.findViewById(R.id.image_division2_firstframe_5);
            if (frameParams5 != null)
                frameImage5.setLayoutParams(frameParams5);
            touchListener5 = new ImageTouchListener(5, this, new ScaleRotateListener(), frameImage5, this);
            frameImage5.setOnTouchListener(touchListener5);
        }

        if (count > 5) {
            frameImage6 = (ImageView) result.findViewById(R.id.image_division2_firstframe_6);
            if (frameParams6 != null)
                frameImage6.setLayoutParams(frameParams6);
            touchListener6 = new ImageTouchListener(6, this, new ScaleRotateListener(), frameImage6, this);
            frameImage6.setOnTouchListener(touchListener6);
        }

        // The layout's root background must be a LinearLayout with id linny.
        backgroundView = (LinearLayout) result.findViewById(R.id.linny);

        // backgroundResource 0 means backgroundColor is used as a background color. Any other value is used as
        // a drawable resource id.
        if (PixConfig.backgroundResource == 0)
            backgroundView.setBackgroundColor(PixConfig.backgroundColor);
        else
            backgroundView.setBackgroundResource(PixConfig.backgroundResource);

        // Forces a redraw so the new background shows at once.
        backgroundView.invalidate();

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only asks the JVM for a collection; it may do nothing.
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
