/*
 * Lets a seek bar drive the saturation of one source bitmap. apply sets a 0 to 20 range, registers
 * a listener and moves the bar to its midpoint. Each progress change sets saturation and redraws
 * source through ColorMatrix.setSaturation into a new bitmap. That bitmap is stored in result and
 * passed to the callback when one is set.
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
 * Applies saturation filter on the given image
 */
public class SaturationFilter extends ImageFilter {
    private float saturation;

    public SaturationFilter(Bitmap source, DiscreteSeekBar seekBar, BitmapCallback listener) {
        this.listener = listener;
        this.max = 20;
        this.progress = 0;
        this.saturation = 0;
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
                // Maps the bar to 0.0 to 2.0, so progress 10 gives 1.0.
                saturation = value / 10F;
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
        // Midpoint 10 maps to saturation 1.0, the unchanged image. Lower values move toward
        // greyscale at 0, and higher values strengthen colour.
        seekBar.setProgress(max / 2);
    }

    /**
     * Utility for returning manipulated bitmap
     *
     * @param source Source bitmap to be manipulated
     * @return Resultant bitmap after manipulation
     */
    public Bitmap applyFilter(Bitmap source) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // setSaturation builds the whole matrix, replacing the identity the constructor made.
        colorMatrix.setSaturation(saturation);
        Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        c.drawBitmap(source, 0, 0, p);

        return bm;
    }
}
