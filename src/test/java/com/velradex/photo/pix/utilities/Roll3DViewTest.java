package com.velradex.photo.pix.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Roll3DViewTest {

    private static int pixel(View view, float fx) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * fx), view.getHeight() / 2);
    }

    /** Frames come with the clock in small steps. */
    private static void advance(long millis) {
        for (long t = 0; t < millis; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void nextAndPreviousRollBetweenTheBitmaps() {
        ShadowChoreographer.setPaused(true);
        Roll3DView view = new Roll3DView(RuntimeEnvironment.getApplication(), null);
        view.addBitmap(solid(0xFFFF0000));
        view.addBitmap(solid(0xFF00FF00));
        view.addBitmap(solid(0xFF0000FF));
        view.layout(0, 0, 200, 200);
        Roll3DView.currentIndex = 0;
        assertEquals(0xFFFF0000, pixel(view, 0.5f));

        // Half-way through the roll the old image is on the left and the next one on the right.
        view.showNext();
        advance(350);
        assertEquals(0xFFFF0000, pixel(view, 0.1f));
        assertEquals(0xFF00FF00, pixel(view, 0.9f));
        advance(1000);
        assertEquals(1, Roll3DView.currentIndex);
        assertEquals(0xFF00FF00, pixel(view, 0.5f));

        // Back past the first wraps round to the last; the roll mirrors: new image from the left.
        view.showPrevious();
        view.showPrevious();
        advance(350);
        assertEquals(0xFF0000FF, pixel(view, 0.1f));
        assertEquals(0xFFFF0000, pixel(view, 0.9f));
        advance(1000);
        assertEquals(2, Roll3DView.currentIndex);
        assertEquals(0xFF0000FF, pixel(view, 0.5f));
    }
}
