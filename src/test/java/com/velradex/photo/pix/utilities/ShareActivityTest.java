/*
 * Robolectric tests that drive ShareActivity through its own buttons. Images are saved to one
 * folder, and the activity is started on one of them with the share_path and postion extras; then
 * the arrow, share and delete buttons are pressed. The two helpers are the two ways of pressing:
 * rippleClick gives a RippleButton a touch and drawn frames, while tap clicks a plain button and
 * moves the main looper's clock forward. After each step the tests read Roll3DView's static
 * currentIndex, the latest dialog, and the activity's started intents and result.
 */
package com.velradex.photo.pix.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.velradex.photo.pix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Touches the middle of the button, then draws frames until its ripple has run out. */
    static void rippleClick(RippleButton button) {
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        // Down and up both carry time 0 and the same point, so the pair reads as one tap with no
        // movement.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop stops once rippleX is back to -1, and the cap of 200 frames keeps a ripple that
        // never resets from hanging the test.
        for (int i = 0; i < 200 && button.rippleX != -1; i++)
            button.draw(canvas);
    }

    private static void tap(Activity activity, int id, long millis) {
        activity.findViewById(id).performClick();
        // idleFor advances the main looper's clock by millis and runs what falls due in that time,
        // so work the click posted for later has run before the caller reads currentIndex.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rollsAndSharesAndDeletesTheShownImage() throws Exception {
        ShareActivityMainTest.savePng("a.png", 40, 0xFFFF0000);
        ShareActivityMainTest.savePng("b.png", 40, 0xFF00FF00);
        // listFiles promises no order, so the steps below index listed instead of assuming a, b,
        // c; first is used only to reach the folder.
        File first = ShareActivityMainTest.savePng("c.png", 40, 0xFF0000FF);
        // ShareActivity's order: the folder's listing.
        File[] listed = first.getParentFile().listFiles();
        ShareActivityMainTest.installApp("com.whatsapp", "com.whatsapp.ContactPicker", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("share_path", listed[1].getAbsolutePath()).putExtra("postion", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Started on the second image; one right, two left: the first image is on screen.
        tap(activity, R.id.right_btn, 1000);
        assertEquals(2, Roll3DView.currentIndex);
        tap(activity, R.id.left_btn, 1000);
        tap(activity, R.id.left_btn, 1000);
        assertEquals(0, Roll3DView.currentIndex);
        File shownFile = listed[0];

        // Share sends the image on screen.
        rippleClick((RippleButton) activity.findViewById(R.id.sh_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MyGridView grid = (MyGridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // Position 0 with a null view and id 0 picks the first grid entry; the intent it starts is
        // then taken from the activity's shadow.
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(shownFile.getAbsolutePath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Delete, then yes: the image on screen goes, and the caller gets its path back.
        rippleClick((RippleButton) activity.findViewById(R.id.sh_delete));
        // The latest dialog is now the delete confirmation that the second rippleClick opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(shownFile.exists());
        // Three images were saved, so two remain once the shown one is gone.
        assertEquals(2, shownFile.getParentFile().list().length);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(shownFile.getAbsolutePath(), shadow.getResultIntent().getStringExtra("deleted_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharingWithNoSavedImagesStartsNothing() throws Exception {
        ShareActivityMainTest.installApp("com.whatsapp", "com.whatsapp.ContactPicker", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("share_path", "/nowhere/a.png").putExtra("postion", 0)).setup().get();
        rippleClick((RippleButton) activity.findViewById(R.id.sh_share));
        ((MyGridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        // With no image saved and a share_path that does not exist, the grid click must start no
        // activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
