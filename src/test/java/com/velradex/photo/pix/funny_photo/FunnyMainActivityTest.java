/*
 * Drives the funny-photo editor through its sticker, text, paint, warp and save flows under
 * Robolectric, with real pixel drawing. start writes a 200x150 photo of 10 px wide vertical
 * stripes to the cache folder and opens the editor with its path. The helpers send clicks, single
 * touches, two-finger events and renders of views, and each one drains the main looper so that
 * posted work is done before any assertion. Stickers are found as the TransformImageView children
 * of mid_relative, and their bitmap and imageMatrix fields are read directly. Several tests end by
 * pressing undo and checking that the last confirmed step is reversed.
 */
package com.velradex.photo.pix.funny_photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.ShareActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyMainActivityTest {

    /**
     * The two stripe colours are far apart, so a moved or warped pixel is easy to tell from its
     * neighbour.
     */
    private static final int STRIPE_A = Color.rgb(200, 30, 30);
    private static final int STRIPE_B = Color.rgb(30, 30, 200);

    /** Starts the editor the way its callers do: a local file in "path", "isfromNet" false. */
    private FunnyMainActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // x / 10 % 2 alternates every 10 columns: x 0-9 gets STRIPE_A, x 10-19 gets
                // STRIPE_B, and so on.
                photo.setPixel(x, y, (x / 10) % 2 == 0 ? STRIPE_A : STRIPE_B);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunnyMainActivity.class)
                .putExtra("path", file.getAbsolutePath()).putExtra("isfromNet", false);
        // isfromNet false makes the editor load the local file named in "path".
        FunnyMainActivity activity = Robolectric.buildActivity(FunnyMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // The event is recycled after dispatch, so no view may keep a reference to it; each touch
        // ends with idle, so reactions posted to the looper have run.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /**
     * Sends a down and up pair instead of calling performClick, for views that act on raw touch
     * events; performClick does not call an OnTouchListener.
     */
    private static void press(Activity a, int id) {
        View v = a.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 at the same height, so the distance
     * between the fingers is x1 - x0; callers fold the pointer index into action for pointer down
     * and pointer up.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static List<TransformImageView> stickers(Activity a) {
        ViewGroup canvas = a.findViewById(R.id.mid_relative);
        List<TransformImageView> list = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof TransformImageView) {
                list.add((TransformImageView) canvas.getChildAt(i));
            }
        }
        return list;
    }

    private static Bitmap shownBitmap(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap render(View v) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * A tolerance of 3 per channel absorbs rounding in scaling, blending and colour filters.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual), 3);
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void opensTheGivenPhoto() throws Exception {
        FunnyMainActivity a = start();
        Bitmap shown = shownBitmap(a, R.id.image);
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());
        assertColor(STRIPE_A, shown.getPixel(5, 5));
        assertColor(STRIPE_B, shown.getPixel(15, 5));
    }

    @Test
    public void catalogueStickerFlipScaleColourOpacityBrightnessEraseConfirmAndUndo() throws Exception {
        FunnyMainActivity a = start();
        press(a, R.id.items);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ListActivity.class.getName(), request.getComponent().getClassName());
        // group 6 is the head family, position 0 its first drawable
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("group", 6).putExtra("stickerposition", 0));
        idle();
        List<TransformImageView> list = stickers(a);
        assertEquals(1, list.size());
        TransformImageView sticker = list.get(0);
        // The expected art is decoded from the same drawable, and its centre pixel is the
        // reference for the colour checks below.
        Bitmap art = BitmapFactory.decodeResource(a.getResources(), R.drawable.head_1);
        int cx = art.getWidth() / 2, cy = art.getHeight() / 2;
        int original = art.getPixel(cx, cy);
        // a new sticker shows its art unchanged (neutral sliders)
        assertColor(original, sticker.bitmap.getPixel(cx, cy));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_relative2).getVisibility());

        Bitmap beforeFlip = sticker.bitmap;
        // Flip must replace the sticker's bitmap with a new object rather than change it in place.
        click(a, R.id.flip);
        assertNotSame(beforeFlip, sticker.bitmap);

        // horizontal-only scale: a pinch from 100 to 200 px doubles x and leaves y
        click(a, R.id.scale);
        click(a, R.id.horizontal);
        // One finger goes down, then a second pointer (index 1) goes down at x 200, so the pinch
        // starts 100 px wide; the scale values are read only after the gesture has begun.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100));
        float scaleXBefore = values(sticker.imageMatrix)[Matrix.MSCALE_X];
        float scaleYBefore = values(sticker.imageMatrix)[Matrix.MSCALE_Y];
        // Moving the fingers to 50 and 250 puts them 200 apart, twice the start, so with
        // horizontal-only scale x doubles and y is unchanged.
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250, 100));
        assertEquals(2 * scaleXBefore, values(sticker.imageMatrix)[Matrix.MSCALE_X], 0.01);
        assertEquals(scaleYBefore, values(sticker.imageMatrix)[Matrix.MSCALE_Y], 0.01);
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 100));
        click(a, R.id.scale_cancel);
        // closing the scale bar returns to the sticker bar, so Back there drops the sticker
        assertEquals(FunnyMainActivity.PageState.stickerPage, a.currentPage);

        click(a, R.id.color);
        ((SeekBar) a.findViewById(R.id.sb_red)).setProgress(0);
        // With the red slider at 0, red must vanish from the art's centre and green must stay
        // within 2.
        idle();
        int p = sticker.bitmap.getPixel(cx, cy);
        assertEquals(0, Color.red(p));
        assertEquals(Color.green(original), Color.green(p), 2);

        click(a, R.id.bright);
        ((SeekBar) a.findViewById(R.id.seekBar_brightness)).setProgress(100);
        idle();
        // Brightness at 100 is expected to add 36 to green, capped at 255 for bright art.
        assertEquals(Math.min(255, Color.green(original) + 36), Color.green(sticker.bitmap.getPixel(cx, cy)), 3);

        click(a, R.id.opacity);
        ((SeekBar) a.findViewById(R.id.seekbar_opacity_radius)).setProgress(128);
        idle();
        // Opacity 128 is expected to give the centre pixel an alpha near 128, about half.
        int faded = sticker.bitmap.getPixel(cx, cy);
        assertEquals(128, Color.alpha(faded), 2);
        // the half-opaque sticker lets the photo under it show through
        float[] centre = {cx, cy};
        // Maps the art's centre through imageMatrix into the sticker view's coordinates; adding
        // the sticker's left and top places the point on the canvas.
        sticker.imageMatrix.mapPoints(centre);
        int ex = (int) centre[0], ey = (int) centre[1];
        View canvas = a.findViewById(R.id.mid_relative);
        int shown = render(canvas).getPixel(sticker.getLeft() + ex, sticker.getTop() + ey);
        sticker.setVisibility(View.INVISIBLE);
        // The canvas drawn again with the sticker hidden gives the photo pixel under it, and that
        // pixel must be opaque for the plain average below.
        int photo = render(canvas).getPixel(sticker.getLeft() + ex, sticker.getTop() + ey);
        sticker.setVisibility(View.VISIBLE);
        assertEquals(255, Color.alpha(photo));
        // With alpha near 128 of 255, source-over blending comes close to an even average of the
        // sticker colour and the photo colour, within the tolerance of 3.
        assertColor(Color.rgb((Color.red(faded) + Color.red(photo)) / 2, (Color.green(faded) + Color.green(photo)) / 2,
                (Color.blue(faded) + Color.blue(photo)) / 2), shown);

        // erase a small dot (brush size 10 from the brush dialog) in the middle of the sticker
        click(a, R.id.item_eraser);
        // While erasing, the sticker is hidden and an EraserView inside mid_relative takes the
        // touches.
        assertEquals(View.INVISIBLE, sticker.getVisibility());
        click(a, R.id.eraser_brush_size);
        Dialog brushDialog = ShadowDialog.getLatestDialog();
        ((SeekBar) brushDialog.findViewById(R.id.seek1)).setProgress(10);
        // Dismissing the brush dialog keeps the size of 10 that was set through its slider.
        brushDialog.dismiss();
        idle();
        View eraser = findEraser((ViewGroup) a.findViewById(R.id.mid_relative));
        assertTrue(Color.alpha(render(sticker).getPixel(ex, ey)) > 0);
        // A short stroke from ex - 2 to ex + 2 at height ey; with brush size 10 it is expected to
        // clear (ex, ey) but not the point 20 px lower.
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ex - 2, ey, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ex + 2, ey, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ex + 2, ey, 0));
        // eraser_back shows the sticker again, with the erased pixels applied to its bitmap.
        click(a, R.id.eraser_back);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        assertEquals(0, Color.alpha(sticker.bitmap.getPixel(ex, ey)));
        assertTrue(Color.alpha(sticker.bitmap.getPixel(ex, ey + 20)) > 0);
        // a later brightness change works on the erased sticker, in place
        ((SeekBar) a.findViewById(R.id.seekBar_brightness)).setProgress(90);
        idle();
        // The erased pixel must stay clear after another brightness change, so the slider has to
        // filter the erased bitmap and not a stored copy of the untouched art.
        assertEquals(0, Color.alpha(sticker.bitmap.getPixel(ex, ey)));
        assertTrue(Color.alpha(sticker.bitmap.getPixel(ex, ey + 20)) > 0);

        // yes confirms the sticker and swaps bottom_relative2 for bottom_relative1.
        click(a, R.id.yes);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_relative1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bottom_relative2).getVisibility());
        // undo of the confirmation reopens the sticker tools on the same sticker
        press(a, R.id.undo);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_relative2).getVisibility());
        assertEquals(1, stickers(a).size());
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    /**
     * Depth-first search for the first EraserView below group; returns null when none is found.
     */
    private static View findEraser(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EraserView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findEraser((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void textBecomesAStickerAndUndoReopensIt() throws Exception {
        FunnyMainActivity a = start();
        // the greyed undo, with no history, leaves the next text to be added
        press(a, R.id.undo);
        click(a, R.id.text);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edittext)).setText("Hi");
        input.findViewById(R.id.ok).performClick();
        idle();
        Dialog textDialog = null;
        // The text dialog is picked as the last shown dialog that holds a text_yes button, not by
        // its position in the list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.text_yes) != null) {
                textDialog = d;
            }
        }
        assertNotNull(textDialog);
        ClassicView preview = textDialog.findViewById(R.id.textview);
        assertEquals("Hi", preview.text);
        textDialog.findViewById(R.id.text_yes).performClick();
        idle();
        // Confirming closes the text dialog and adds one sticker whose bitmap has at least one
        // pixel that is not fully transparent.
        assertTrue(!textDialog.isShowing());
        List<TransformImageView> list = stickers(a);
        assertEquals(1, list.size());
        assertTrue(hasInk(list.get(0).bitmap));

        // Undo of a text sticker removes it and reopens the same text dialog, with the text kept
        // for editing.
        press(a, R.id.undo);
        assertEquals(0, stickers(a).size());
        assertTrue(textDialog.isShowing());
        assertEquals("Hi", preview.text);

        // Back drops the re-edited text; the next text is added as a new sticker.
        a.onBack();
        click(a, R.id.text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Yo");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        textDialog.findViewById(R.id.text_yes).performClick();
        idle();
        assertEquals(1, stickers(a).size());
    }

    /**
     * Returns true at the first pixel with alpha above 0; a bitmap that is fully clear returns
     * false.
     */
    private static boolean hasInk(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void paintStrokeUsesChosenColourAndSizeWithUndoRedo() throws Exception {
        FunnyMainActivity a = start();
        click(a, R.id.paint);
        ViewGroup paintLayout = a.findViewById(R.id.paint_layout);
        View drawView = paintLayout.getChildAt(0);
        assertTrue(drawView instanceof DrawView);
        SeekBar colour = a.findViewById(R.id.paint_color_button);
        // setMax runs first so that progress 300 falls inside the slider's range.
        colour.setMax(1791);
        colour.setProgress(300); // second gradient segment: argb(255, 0, 44, 212)
        ((SeekBar) a.findViewById(R.id.paint_brush_size_seek)).setProgress(20);
        idle();
        // A straight stroke along y 60 from x 40 to x 140, with brush size 20.
        touch(drawView, MotionEvent.ACTION_DOWN, 40, 60);
        touch(drawView, MotionEvent.ACTION_MOVE, 140, 60);
        touch(drawView, MotionEvent.ACTION_UP, 140, 60);
        // undoStrokes is static and so shared by every DrawView; the counts follow one stroke
        // through undo and redo.
        assertEquals(1, DrawView.undoStrokes.size());
        click(a, R.id.paint_undo);
        assertEquals(0, DrawView.undoStrokes.size());
        click(a, R.id.paint_redo);
        assertEquals(1, DrawView.undoStrokes.size());

        // ok turns the painting into a sticker. (90, 60) on the stroke and (90, 66), within half
        // the width of 20, take the colour, while (90, 75), 15 px off the line, stays transparent.
        click(a, R.id.paint_ok);
        List<TransformImageView> list = stickers(a);
        assertEquals(1, list.size());
        Bitmap painted = list.get(0).bitmap;
        assertColor(Color.argb(255, 0, 44, 212), painted.getPixel(90, 60));
        assertColor(Color.argb(255, 0, 44, 212), painted.getPixel(90, 66));
        assertEquals(0, Color.alpha(painted.getPixel(90, 75)));

        press(a, R.id.undo);
        assertEquals(0, stickers(a).size());
    }

    @Test
    public void eachWarpModeChangesPixelsUnderTheFingerAndUndoRestores() throws Exception {
        FunnyMainActivity a = start();
        // the photo is shown fit to the canvas (320 x 422 here): 1.6 times, from y 91 to 331
        Bitmap before = shownBitmap(a, R.id.image);
        // (65, 211) lies inside the photo on the canvas, and its colour is kept for the comparison
        // after undo.
        int beforePixel = render(a.findViewById(R.id.mid_relative)).getPixel(65, 211);
        press(a, R.id.warp);
        ViewGroup warpLayout = a.findViewById(R.id.warp_layout);
        View warpView = warpLayout.getChildAt(0);
        assertTrue(warpView instanceof WarpView);
        int[] modes = {R.id.warp_clockwise, R.id.warp_anti_clockwise, R.id.warp_zoom_out,
                R.id.warp_zoom_in, R.id.warp_reset};
        int y = 211;
        for (int mode : modes) { // each on top of the previous ones; reset undoes them
            // Each mode is selected and then a drag from x 55 to x 75 at y 211, in 1 px steps, is
            // applied; the 25x25 square around (65, 211) must change in every mode.
            click(a, mode);
            Bitmap start = render(warpView);
            touch(warpView, MotionEvent.ACTION_DOWN, 55, y);
            for (int x = 56; x < 75; x++) {
                touch(warpView, MotionEvent.ACTION_MOVE, x, y);
            }
            touch(warpView, MotionEvent.ACTION_UP, 75, y);
            Bitmap end = render(warpView);
            assertTrue("mode " + a.getResources().getResourceEntryName(mode), differs(start, end, 65, y, 12));
        }
        // Discard empties the warp layout and shows the warped result in otherImage as a new
        // bitmap.
        click(a, R.id.warp_discard);
        assertEquals(0, warpLayout.getChildCount());
        Bitmap committed = shownBitmap(a, R.id.otherImage);
        assertNotSame(before, committed);

        // Undo must bring the photo pixel back and replace otherImage's bitmap.
        press(a, R.id.undo);
        assertColor(beforePixel, shownBitmap(a, R.id.image).getPixel(65, 211));
        assertNotSame(committed, shownBitmap(a, R.id.otherImage));
    }

    @Test
    public void warpStillBendsPointsOfLaterRowsInsideTheSquare() throws Exception {
        FunnyMainActivity a = start();
        press(a, R.id.warp);
        View warpView = ((ViewGroup) a.findViewById(R.id.warp_layout)).getChildAt(0);
        click(a, R.id.warp_zoom_in);
        // Grow strokes at (96, 200) push the point of row 10, column 6 (96, 211) below y 240.
        for (int i = 0; i < 40; i++) {
            touch(warpView, MotionEvent.ACTION_MOVE, 96, 200 + i % 2);
        }
        // meshVerts holds x, y pairs for 21 points per row, so point (row, column) starts at 2 *
        // (row * 21 + column) and its y is the next float; here that is 2 * (10 * 21 + 6) = 432.
        // With the canvas numbers above, columns are 16 px apart (320 / 20) and rows 12 px apart
        // starting at y 91, which places row 10, column 6 at (96, 211).
        int pushed = 2 * (10 * 21 + 6);
        assertTrue(FunnyMainActivity.meshVerts[pushed + 1] > 240);
        // A stroke at (150, 170) bends its square (y 100 to 240); row 10, column 10 (160, 211)
        // lies inside it, after the pushed point.
        int later = 2 * (10 * 21 + 10);
        // Row 10, column 10 starts at 2 * 220 = 440, and its y is read before the stroke.
        float before = FunnyMainActivity.meshVerts[later + 1];
        touch(warpView, MotionEvent.ACTION_DOWN, 150, 170);
        assertNotEquals(before, FunnyMainActivity.meshVerts[later + 1], 0.01f);
    }

    /**
     * Returns true when any pixel in the (2r + 1)-wide square around (cx, cy) differs; the square
     * must lie inside both bitmaps.
     */
    private static boolean differs(Bitmap x, Bitmap y, int cx, int cy, int r) {
        for (int i = cx - r; i <= cx + r; i++) {
            for (int j = cy - r; j <= cy + r; j++) {
                if (x.getPixel(i, j) != y.getPixel(i, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void saveWritesPngAndOpensShare() throws Exception {
        // Saving writes to external storage, so both storage permissions are granted before the
        // editor starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FunnyMainActivity a = start();
        click(a, R.id.show_options121);
        Intent share = null;
        // Saving finishes off the main thread, so the test polls: up to 100 rounds of 50 ms, about
        // 5 seconds, each draining the main looper and checking for the share intent.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            idle();
            share = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivityMain.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo pix"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(png);
        assertNotEquals(0, png.getWidth());
    }
}
