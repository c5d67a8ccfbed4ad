/*
 * Checks that ColorPickerSeekBar reports the expected opaque colours through its
 * ColorChangeListener when progress is set to given points on a bar with maximum 1791. The
 * listener only records the last colour into a one-element array, which the anonymous class can
 * write to because the array reference itself is final.
 */
package com.velradex.photo.pix.utilities;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerSeekBarTest {

    @Test
    public void segmentStartsGiveTheGradientStopColours() {
        final int[] color = new int[1];
        ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication());
        bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int c, boolean fromUser) {
                color[0] = c;
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        bar.setMax(1791);
        // setProgress fires the listener synchronously, so color[0] can be checked right after
        // each call.
        bar.setProgress(256);
        assertEquals(0xFF0000FF, color[0]);
        bar.setProgress(768);
        assertEquals(0xFF00FFFF, color[0]);
        bar.setProgress(1280);
        assertEquals(0xFFFF00FF, color[0]);
    }
}
