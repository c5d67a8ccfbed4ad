/*
 * Lets a seek bar drive the brightness of one source bitmap. apply sets the bar's range, registers
 * a listener, then moves the bar to its midpoint. Each progress change recomputes offset and
 * redraws source through a color matrix into a fresh bitmap. That bitmap is stored in result and
 * passed to the callback when one is set. apply must run before any change can reach the callback.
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
 * Applies brightness filter to the given image
 */
public class BrightnessFilter extends ImageFilter {
    private int offset;

    public BrightnessFilter(Bitmap source, DiscreteSeekBar seekBar, BitmapCallback listener) {
        this.listener = listener;
        this.max = 200;
        this.progress = 0;
        this.offset = 0;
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
                // Centres the range on zero: with max 200, progress 0 gives -100, 100 gives 0 and
                // 200 gives +100.
                offset = value - (max / 2);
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
        // Starts at the midpoint, the value the listener maps to offset 0.
        seekBar.setProgress(max / 2);
    }

    /**
     * Utility for returning manipulated bitmap
     *
     * @param source Source bitmap to be manipulated
     * @return Resultant bitmap after manipulation
     */
    public Bitmap applyFilter(Bitmap source) {
        // Adds offset to red, green and blue and leaves alpha alone, so offset 40 turns a channel
        // value of 100 into 140.
        float[] matrix = {
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0,
        };
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        // Draws into a new bitmap of the same size and config, so each call starts from source
        // rather than from the last result.
        Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        c.drawBitmap(source, 0, 0, p);
        return bm;
    }
}
