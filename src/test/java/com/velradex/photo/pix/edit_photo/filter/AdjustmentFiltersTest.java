package com.velradex.photo.pix.edit_photo.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
    private DiscreteSeekBar seekBar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
    private Bitmap preview;
    private final BitmapCallback callback = new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            preview = bitmap;
        }
    };

    private static Bitmap source(int... colors) {
        Bitmap b = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return b;
    }

    private void drag(float x) {
        long t = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
    }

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

    @Test
    public void contrastSaturationAndHueSlidersChangeThePreview() {
        // Contrast 10 gives scale 2 around mid-grey: 100 -> 72.5, 200 -> clamped 255.
        new ContrastFilter(source(Color.rgb(100, 100, 200)), seekBar, callback).apply();
        seekBar.setProgress(10);
        assertRgb(72, 72, 255, preview.getPixel(0, 0));

        // Each editor page has its own slider.
        seekBar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
        // Saturation starts at 1 (unchanged) and 0 gives grey.
        new SaturationFilter(source(Color.rgb(200, 50, 50)), seekBar, callback).apply();
        assertEquals(10, seekBar.getProgress());
        assertRgb(200, 50, 50, preview.getPixel(0, 0));
        seekBar.setProgress(0);
        int grey = preview.getPixel(0, 0);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        seekBar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
        // Hue 180 rotates the red pixel but leaves the grey one; 360 is the same as 0.
        new HueFilter(source(Color.rgb(200, 50, 50), Color.rgb(90, 90, 90)), seekBar, callback).apply();
        seekBar.setProgress(180);
        assertNotEquals(Color.rgb(200, 50, 50), preview.getPixel(0, 0));
        assertRgb(90, 90, 90, preview.getPixel(1, 0));
        seekBar.setProgress(360);
        assertRgb(200, 50, 50, preview.getPixel(0, 0));
    }
}
