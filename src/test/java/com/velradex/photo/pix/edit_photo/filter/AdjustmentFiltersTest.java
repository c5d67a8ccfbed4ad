/*
 * Tests BrightnessFilter alone: it drives the filter's DiscreteSeekBar with synthetic touches and
 * reads each preview that the filter passes to its callback. The filter gets a one-pixel source,
 * the seek bar and the callback. apply sets the bar's starting position and sends a first preview,
 * and each drag afterwards sends another.
 */
package com.velradex.photo.pix.edit_photo.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.edit_photo.callback.BitmapCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustmentFiltersTest {
    /**
     * The test lays this bar out 200 px wide, so touch x positions map onto its range.
     */
    private DiscreteSeekBar seekBar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
    private Bitmap preview;
    /**
     * Keeps the latest bitmap the filter delivers, so reading preview after a call checks what
     * that call produced.
     */
    private final BitmapCallback callback = new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            preview = bitmap;
        }
    };

    /**
     * Builds one row of pixels, one pixel per colour given.
     */
    private static Bitmap source(int... colors) {
        Bitmap b = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return b;
    }

    /**
     * Down at x 100, a move to x and up at x make a complete drag that ends where the move ended.
     */
    private void drag(float x) {
        long t = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * A tolerance of 1 per channel allows for rounding in the filter.
     */
    private static void assertRgb(int r, int g, int b, int color) {
        assertEquals(r, Color.red(color), 1);
        assertEquals(g, Color.green(color), 1);
        assertEquals(b, Color.blue(color), 1);
    }

    @Test
    public void brightnessSliderDraggedAddsTheOffset() {
        seekBar.layout(0, 0, 200, 40);
        new BrightnessFilter(source(Color.rgb(100, 120, 140)), seekBar, callback).apply();
        // Starts at the midpoint: offset 0, an unchanged image.
        assertEquals(100, seekBar.getProgress());
        assertRgb(100, 120, 140, preview.getPixel(0, 0));
        // Dragged past the right end: progress 200, offset +100.
        drag(300);
        assertEquals(200, seekBar.getProgress());
        assertRgb(200, 220, 240, preview.getPixel(0, 0));
    }
}
