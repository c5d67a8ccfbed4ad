/*
 * Lets a seek bar drive the contrast of one source bitmap. apply sets a 0 to 20 range, registers a
 * listener and puts the bar at 0. Each progress change sets contrast and redraws source through a
 * scale-and-shift color matrix into a new bitmap. That bitmap is stored in result and handed to
 * the callback when one is set.
 */
package com.velradex.photo.pix.edit_photo.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.edit_photo.callback.BitmapCallback;

/**
 * Applies contrast filter on the given image
 */

public class ContrastFilter extends ImageFilter {
    private float contrast;

    public ContrastFilter(Bitmap source, DiscreteSeekBar seekBar, BitmapCallback listener) {
        this.listener = listener;
        this.max = 20;
        this.progress = 0;
        this.contrast = 0;
        this.source = source;
        this.seekBar = seekBar;
    }

    /**
     * Initiates seekbar change listener and invokes {@link BitmapCallback} to be notified
     * on reception of new bitmap
     */
    @Override
    public void apply() {
        seekBar.setMax(max);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps the bar to 0.0 to 2.0 in steps of 0.1, so progress 5 gives 0.5.
                contrast = value / 10F;
                result = applyFilter(source);
                if (listener != null) listener.onBitmapReady(result);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Progress 0 gives contrast 0, which the matrix treats as no change, so the bar only
        // raises contrast from there.
        seekBar.setProgress(progress);
    }

    /**
     * Utility for returning manipulated bitmap
     *
     * @param source Source bitmap to be manipulated
     * @return Resultant bitmap after manipulation
     */
    public Bitmap applyFilter(Bitmap source) {
        // Scales each channel and shifts it so mid-grey stays fixed. At contrast 1, scale is 2 and
        // translate is -127.5, so 127.5 stays 127.5 and 200 becomes 272.5, clamped to 255. At
        // contrast 0, scale is 1 and translate is 0, which leaves every pixel unchanged.
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        float[] matrix = {
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        };
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        // A new bitmap is built each time, so source is never altered.
        Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        c.drawBitmap(source, 0, 0, p);

        return bm;
    }
}
