/*
 * Holds the state shared by the seek-bar filters: the bar, the source and last result bitmaps, the
 * callback and the range. Subclasses fill these in and wire them up in apply.
 */
package com.velradex.photo.pix.edit_photo.filter;

import android.graphics.Bitmap;

import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.edit_photo.callback.BitmapCallback;

public abstract class ImageFilter {
    protected DiscreteSeekBar seekBar;
    Bitmap source;
    Bitmap result;
    BitmapCallback listener;
    int max;
    int progress;

    public abstract void apply();
}
