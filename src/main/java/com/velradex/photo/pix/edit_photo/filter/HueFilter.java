package com.velradex.photo.pix.edit_photo.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.edit_photo.callback.BitmapCallback;

public class HueFilter extends ImageFilter {
    private float hue;

    /**
     * Create a hue filter on the specified bitmap
     */
    public HueFilter(Bitmap source, DiscreteSeekBar seekBar, BitmapCallback listener) {
        this.listener = listener;
        // Progress is the hue angle in degrees, and 360 produces the same image as 0.
        this.max = 360;
        this.progress = 0;
        this.hue = 0;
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
                // The progress value is used as degrees directly, with no scaling.
                hue = value;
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
        // Starts at 0 degrees, which yields the identity colour matrix and an unchanged image.
        seekBar.setProgress(progress);
    }

    /**
     * Utility for returning manipulated bitmap
     *
     * @param source Source bitmap to be manipulated
     * @return Resultant bitmap after manipulation
     */
    public Bitmap applyFilter(Bitmap source) {
        // This local shadows the result field. The caller stores the returned bitmap in that field
        // instead.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(HueMatrix.createHueFilter(hue));
        c.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
