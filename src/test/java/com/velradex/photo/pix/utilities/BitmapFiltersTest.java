/*
 * Pins down BitmapFilters.applyFilter(type, bitmap) using tiny ARGB_8888 bitmaps built pixel by
 * pixel and read back with getPixels. The tests check that types 2 to 22 each return a fresh
 * bitmap of the same size with changed pixels. They sample exact outputs for a per-pixel case,
 * colour-matrix cases and a 3x3 convolution case. They also check that an unknown type hands back
 * the very same object.
 */
package com.velradex.photo.pix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFiltersTest {

    private static Bitmap bitmap(int w, int h, int... colors) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w means colors is read row by row, so index y*w+x is pixel (x, y).
        b.setPixels(colors, 0, w, 0, 0, w, h);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    // The editor's effect thumbnails: every number 2..22 gives a new bitmap of the same size that
    // differs from the source.
    @Test
    public void effectThumbnailsAreBuiltFor2To22() {
        int[] colors = new int[16];
        for (int i = 0; i < 16; i++) {
            // Channels vary across the 16 pixels: red runs 0..240, green 255..75 and blue cycles
            // 0, 90, 180. This keeps the source from being a flat colour some filter might leave
            // unchanged.
            colors[i] = Color.rgb(i * 16, 255 - i * 12, (i % 3) * 90);
        }
        Bitmap source = bitmap(4, 4, colors);
        for (int type = 2; type <= 22; type++) {
            Bitmap out = BitmapFilters.applyFilter(type, source);
            assertNotSame("type " + type, source, out);
            assertEquals(4, out.getWidth());
            assertEquals(4, out.getHeight());
            // Comparing whole pixel arrays catches any filter that returns a copy without changing
            // it.
            assertFalse("type " + type, java.util.Arrays.equals(colors, pixels(out)));
        }
    }

    @Test
    public void perPixelGreyWithTintTruncatesAndClamps() {
        // Case 7: (200,100,50) is grey 124 (124.5 truncated), then green and blue +110.
        Bitmap out = BitmapFilters.applyFilter(7, bitmap(1, 1, Color.rgb(200, 100, 50)));
        // Red keeps the grey value 124, while green and blue become 124+110 = 234, which stays
        // below the 255 clamp.
        assertEquals(Color.rgb(124, 234, 234), out.getPixel(0, 0));
    }

    @Test
    public void colorMatrixCasesTintBlueAndThreshold() {
        // Case 11: grey 200 becomes (200,200,160).
        assertEquals(Color.rgb(200, 200, 160), BitmapFilters.applyFilter(11, bitmap(1, 1, Color.rgb(200, 200, 200))).getPixel(0, 0));
        // Case 12: grey 127 or below turns black, 128 or above white (grey 128 itself truncates
        // to 127, so 129 is the first white).
        Bitmap out = BitmapFilters.applyFilter(12, bitmap(2, 1, Color.rgb(127, 127, 127), Color.rgb(129, 129, 129)));
        assertEquals(Color.BLACK, out.getPixel(0, 0));
        assertEquals(Color.WHITE, out.getPixel(1, 0));
    }

    @Test
    public void convolutionGivesTwiceCentreMinusTopLeftPlus95() {
        int flat = Color.rgb(150, 150, 150);
        // 4x4, so the kernel visits (1,1), (2,1), (1,2), (2,2); only (0,0) differs.
        Bitmap source = bitmap(4, 4, Color.rgb(100, 100, 100), flat, flat, flat, flat, flat, flat, flat,
                flat, flat, flat, flat, flat, flat, flat, flat);
        Bitmap out = BitmapFilters.applyFilter(15, source);
        // (1,1) is the only visited pixel whose top-left neighbour is the darker (0,0), so it
        // alone differs from (2,2).
        assertEquals(Color.rgb(195, 195, 195), out.getPixel(1, 1));
        assertEquals(Color.rgb(95, 95, 95), out.getPixel(2, 2));
        // The one-pixel border is left untouched.
        assertEquals(0, out.getPixel(0, 0));
    }

    @Test
    public void unknownNumberReturnsTheOriginal() {
        Bitmap source = bitmap(1, 1, Color.RED);
        // assertSame requires the identical object, not an equal copy, for a type outside the
        // handled set.
        assertSame(source, BitmapFilters.applyFilter(0, source));
    }
}
