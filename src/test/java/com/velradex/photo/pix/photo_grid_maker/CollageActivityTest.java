/*
 * Robolectric tests of the collage editor. setUp makes six 40×40 solid-colour photos and puts them
 * in the static PixConfig slots, so each slot's photo can be told apart by identity or pixel
 * colour; background tasks run inline. open starts CollageActivity with a frame count and drains
 * the main looper. grid reaches the fragment in fragment_layout, and slot and shown read the photo
 * in a numbered cell. The tests cover layouts, layout swaps, photo replacement through
 * GridActivity, spacing, corners, colours, backgrounds, overlays, per-slot effects, pinch zoom,
 * stickers, text and saving.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.utilities.PixConfig;
import com.velradex.photo.pix.utilities.ShareActivityMain;
import com.velradex.photo.pix.utilities.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /**
     * Slot k gets SLOT_COLORS[k - 1]: red, green, blue, yellow, cyan, magenta.
     */
    private static final int[] SLOT_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    @Before
    public void setUp() {
        // Background work runs at once on the calling thread, so each step is finished when the
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap[] photos = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            photos[i] = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photos[i].eraseColor(SLOT_COLORS[i]);
        }
        // The slots are static fields the activity shows on start, so they must be set before
        // open.
        PixConfig.sourceBitmap = photos[0];
        PixConfig.sourceBitmap2 = photos[1];
        PixConfig.sourceBitmap3 = photos[2];
        PixConfig.sourceBitmap4 = photos[3];
        PixConfig.sourceBitmap5 = photos[4];
        PixConfig.sourceBitmap6 = photos[5];
    }

    private CollageActivity open(PixConfig.FrameCount count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        // FrameCount travels as a serializable extra and selects how many cells the grid shows.
        intent.putExtra("no_of_frames", count);
        intent.putExtra("key_image_pos", 0);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Drains posted work so the grid fragment exists and shows its photos when open returns.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridMakerFragment grid(Activity activity) {
        // A layout change puts a new fragment here, so callers look the grid up again each time
        // instead of keeping it.
        return (GridMakerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private static ImageView slot(Activity activity, int k) {
        int[] ids = {R.id.image_division2_firstframe_1, R.id.image_division2_firstframe_2, R.id.image_division2_firstframe_3,
                R.id.image_division2_firstframe_4, R.id.image_division2_firstframe_5, R.id.image_division2_firstframe_6};
        // k is 1-based; the cell ids keep the same names in every layout, so one table serves all
        // frame counts.
        return (ImageView) grid(activity).getView().findViewById(ids[k - 1]);
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the cell shows anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Clicks item position of a picker list; lists filled off the UI thread are waited for. */
    private static void pick(Activity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Waits up to 100 rounds of 20 ms, about two seconds, for the adapter, draining the main
        // looper each round so a posted setAdapter can run.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // wide enough to bind every item
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 100);
        // The holder is null if the item was never bound, which the wide layout above prevents.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv).performClick();
        idle();
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        // Single-pointer event with no meta keys; it is recycled after dispatch because obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void collageOfTwoAndOfSixShowsEachSlotPhoto() {
        CollageActivity two = open(PixConfig.FrameCount.TWOFRAMES);
        // Two frames use GridFragment rather than another GridMakerFragment subclass.
        assertTrue(grid(two) instanceof com.velradex.photo.pix.photo_grid_maker.fragment.GridFragment);
        assertSame(PixConfig.sourceBitmap, shown(slot(two, 1)));
        assertSame(PixConfig.sourceBitmap2, shown(slot(two, 2)));
        // The two-cell layout has no third cell.
        assertNull(grid(two).getView().findViewById(R.id.image_division2_firstframe_3));

        CollageActivity six = open(PixConfig.FrameCount.SIXFRAMES);
        Bitmap[] photos = {PixConfig.sourceBitmap, PixConfig.sourceBitmap2, PixConfig.sourceBitmap3,
                PixConfig.sourceBitmap4, PixConfig.sourceBitmap5, PixConfig.sourceBitmap6};
        for (int k = 1; k <= 6; k++) {
            assertSame(photos[k - 1], shown(slot(six, k)));
            // every slot sits in a rounded cell
            assertTrue(slot(six, k).getParent() instanceof ZoomableRelativeLayout);
        }
    }

    @Test
    public void anotherLayoutKeepsThePhotos() throws Exception {
        CollageActivity activity = open(PixConfig.FrameCount.SIXFRAMES);
        // Shows the frames picker list.
        activity.findViewById(R.id.frames).performClick();
        // thumbnail 13 (grid6m) loads sixth13
        pick(activity, R.id.frames_recycle, 12);
        idle();
        // The new fragment is tagged by frame count and layout number and gets its layout id as an
        // argument.
        assertEquals("6f13", grid(activity).getTag());
        assertEquals(R.layout.sixth13_fragment_layout, grid(activity).getArguments().getInt("layout"));
        // Replacing the layout keeps each slot bound to the same static photo.
        assertSame(PixConfig.sourceBitmap6, shown(slot(activity, 6)));
        assertSame(PixConfig.sourceBitmap, shown(slot(activity, 1)));
    }

    @Test
    public void doubleTapOnASlotReplacesItsPhotoThroughThePicker() {
        CollageActivity activity = open(PixConfig.FrameCount.THREEFRAMES);
        ImageView second = slot(activity, 2);
        // Two taps 120 ms apart, each 20 ms long, fall well inside Android's 300 ms double-tap
        // timeout.
        long t = SystemClock.uptimeMillis();
        touch(second, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        touch(second, MotionEvent.ACTION_UP, t, t + 20, 10, 10);
        touch(second, MotionEvent.ACTION_DOWN, t + 120, t + 120, 10, 10);
        touch(second, MotionEvent.ACTION_UP, t + 120, t + 140, 10, 10);
        // The double tap opens a confirm dialog before the picker starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GridActivity.class.getName(), started.intent.getComponent().getClassName());
        // from is the 0-based slot index while the request code is the 1-based slot number, so
        // slot 2 sends 1 and 2.
        assertEquals(1, started.intent.getIntExtra("from", -1));
        assertTrue(started.intent.getBooleanExtra("isFromMain", false));
        assertTrue(started.intent.getBooleanExtra("multiple", false));
        assertEquals(2, started.requestCode);

        // The picker puts the new photo in slot 2's field and returns RESULT_OK.
        Bitmap picked = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        PixConfig.sourceBitmap2 = picked;
        // Delivers the result for that request; the slot must then show whatever its static field
        // now holds.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertSame(picked, shown(slot(activity, 2)));
        // The other slot keeps its photo.
        assertSame(PixConfig.sourceBitmap, shown(slot(activity, 1)));
    }

    @Test
    public void spacingCornerBackgroundAndOverlayReachTheGrid() throws Exception {
        CollageActivity activity = open(PixConfig.FrameCount.TWOFRAMES);
        // Opens the spacing and corner sliders.
        activity.findViewById(R.id.bg_size).performClick();
        ((DiscreteSeekBar) activity.findViewById(R.id.seekBar_size)).setProgress(40);
        idle();
        // The spacing slider is halved: progress 40 gives spacing 20 px, applied as the margins of
        // each cell.
        assertEquals(20, PixConfig.spacing);
        assertEquals(20, ((RelativeLayout.LayoutParams) slot(activity, 1).getLayoutParams()).leftMargin);
        assertEquals(20, ((RelativeLayout.LayoutParams) slot(activity, 2).getLayoutParams()).bottomMargin);
        ((DiscreteSeekBar) activity.findViewById(R.id.seekBar_corner)).setProgress(30);
        // The corner slider value becomes the shared radius directly, with no scaling.
        assertEquals(30f, ZoomableRelativeLayout.cornerRadius, 0f);
        idle();
        // The cell clips the photo's corner (inside the 20 px margin) and keeps its middle.
        View cell = (View) slot(activity, 1).getParent();
        // Drawing the cell into a bitmap exposes the rounded clip, which only native graphics
        // render.
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        // (22, 22) lies just inside the 20 px margin but within the 30 px corner arc, so it is
        // clipped away.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(22, 22));
        // The cell's centre shows slot 1's red photo.
        assertEquals(Color.RED, drawn.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));

        // linny is the grid's background layer, checked after each colour and background pick.
        LinearLayout linny = (LinearLayout) grid(activity).getView().findViewById(R.id.linny);
        activity.findViewById(R.id.bg_color).performClick();
        // Colour item 3 maps to R.color.meterial3.
        pick(activity, R.id.pick_color_recycle, 3);
        int color = ContextCompat.getColor(activity, R.color.meterial3);
        assertEquals(color, ((ColorDrawable) linny.getBackground()).getColor());

        activity.findViewById(R.id.backgrounds).performClick();
        // Background item 1 loads R.drawable.bg_1 as a bitmap background, replacing the colour.
        pick(activity, R.id.bg_view1_recycle, 1);
        assertEquals(R.drawable.bg_1, PixConfig.backgroundResource);
        assertTrue(linny.getBackground() instanceof BitmapDrawable);

        activity.findViewById(R.id.overlay).performClick();
        // Overlay item 2 loads R.drawable.image2 into effect_image above the grid.
        pick(activity, R.id.overlay_recycle, 2);
        assertEquals(R.drawable.image2, PixConfig.overlayResource);
        assertNotNull(((ImageView) activity.findViewById(R.id.effect_image)).getDrawable());

        // A new layout keeps spacing and background.
        activity.findViewById(R.id.frames).performClick();
        pick(activity, R.id.frames_recycle, 1);
        idle();
        // The new fragment applies the stored spacing again, here checked as its top margin.
        assertEquals(20, ((RelativeLayout.LayoutParams) slot(activity, 1).getLayoutParams()).topMargin);
        // The view is looked up afresh because the layout change made a new fragment.
        assertTrue(grid(activity).getView().findViewById(R.id.linny).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void effectAppliesToTheTouchedSlotOnly() throws Exception {
        CollageActivity activity = open(PixConfig.FrameCount.TWOFRAMES);
        long t = SystemClock.uptimeMillis();
        // A single tap held 400 ms selects slot 2; no second tap follows, so no double tap is
        // seen.
        touch(slot(activity, 2), MotionEvent.ACTION_DOWN, t, t, 5, 5);
        touch(slot(activity, 2), MotionEvent.ACTION_UP, t, t + 400, 5, 5);
        // selectedSlot is static and 1-based.
        assertEquals(2, CollageActivity.selectedSlot);
        activity.findViewById(R.id.color_effects).performClick();
        // Effect item 1 filters only the selected slot's photo.
        pick(activity, R.id.color_effects_recycle, 1);
        Bitmap filtered = shown(slot(activity, 2));
        // The filtered bitmap is kept in the slot's own effect field, effectBitmap2, and shown in
        // its place.
        assertSame(PixConfig.effectBitmap2, filtered);
        // The centre pixel is no longer plain green, so the filter changed the pixels.
        assertNotEquals(SLOT_COLORS[1], filtered.getPixel(20, 20));
        // Slot 1 still shows its unfiltered source.
        assertSame(PixConfig.sourceBitmap, shown(slot(activity, 1)));
    }

    @Test
    public void pinchZoomPivotsBetweenTheFingers() {
        CollageActivity activity = open(PixConfig.FrameCount.SINGLEFRAMES);
        ImageView view = slot(activity, 1);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone, as in a real gesture, before the second joins.
        touch(view, MotionEvent.ACTION_DOWN, t, t, 100, 100);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids are 0 and 1; the first PointerProperties keeps its default id 0.
        props[1].id = 1;
        // The fingers start 100 px apart and spread to 200 px around the same midpoint, (150,
        // 100): a 2× zoom.
        MotionEvent.PointerCoords[] start = coords(100, 100, 200, 100);
        MotionEvent.PointerCoords[] spread = coords(50, 100, 250, 100);
        // The pointer index 1 is packed into the action's index bits to mark the second finger
        // going down.
        dispatch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, props, start);
        // Copied so the mapping from before the move survives it.
        Matrix before = new Matrix(view.getImageMatrix());
        dispatch(view, MotionEvent.ACTION_MOVE, t, props, spread);
        // The image point under the fingers' midpoint (150, 100) stays there while zooming.
        float[] p = {150, 100};
        Matrix inverse = new Matrix();
        before.invert(inverse);
        // The old matrix's inverse finds the image point under (150, 100); the new matrix must map
        // it back there, within half a pixel.
        inverse.mapPoints(p);
        view.getImageMatrix().mapPoints(p);
        assertEquals(150f, p[0], 0.5f);
        assertEquals(100f, p[1], 0.5f);
    }

    private static MotionEvent.PointerCoords[] coords(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = y0;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = x1;
        b.y = y1;
        return new MotionEvent.PointerCoords[]{a, b};
    }

    private static void dispatch(View view, int action, long t, MotionEvent.PointerProperties[] props, MotionEvent.PointerCoords[] coords) {
        // Two-pointer event with no meta or button state and precision 1; device, edge flags,
        // source and flags are 0, and the event time is 50 ms after down.
        MotionEvent event = MotionEvent.obtain(t, t + 50, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void imageStickerAndFadedTextStickerAreAddedOverTheCollage() {
        CollageActivity activity = open(PixConfig.FrameCount.TWOFRAMES);
        RelativeLayout canvas = (RelativeLayout) activity.findViewById(R.id.framelayout);
        activity.findViewById(R.id.stickers).performClick();
        // The sticker button starts PhotoGridStickerActivity; its result is handed back with
        // receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGridStickerActivity.class.getName(), request.getComponent().getClassName());
        // Group 0, sticker 3, with the same extras ListActivity returns.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("group", 0).putExtra("stickerposition", 3));
        // The empty canvas gains one StickerView for the image sticker.
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);

        // Text entry is a dialog, followed by a style dialog once OK is pressed.
        activity.findViewById(R.id.text).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.edittext)).setText("Hi");
        entry.findViewById(R.id.ok).performClick();
        // The style dialog is taken as the second-to-last dialog shown, not the latest.
        Dialog style = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        ((DiscreteSeekBar) style.findViewById(R.id.opacityseekbar)).setProgress(50);
        style.findViewById(R.id.text_yes).performClick();
        // The text is placed as a second StickerView above the image sticker.
        assertEquals(2, canvas.getChildCount());
        StickerView text = (StickerView) canvas.getChildAt(1);
        // Edit mode is turned off before drawing, so the scan measures the text as placed.
        text.setInEdit(false);
        // A fixed 800 by 800 layout gives the view a size to draw into.
        text.layout(0, 0, 800, 800);
        Bitmap drawn = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(drawn));
        // Scans every pixel for the highest alpha; a result of 0 would mean nothing was drawn.
        int maxAlpha = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                maxAlpha = Math.max(maxAlpha, Color.alpha(drawn.getPixel(x, y)));
            }
        }
        // The opacity slider at 50 leaves the placed text at most half opaque.
        assertTrue("alpha " + maxAlpha, maxAlpha > 0 && maxAlpha <= 128);
    }

    @Test
    public void saveWritesAPngUnderPhotoPixAndOpensTheShareScreen() {
        // Write permission is granted first so the save is not held up waiting for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CollageActivity activity = open(PixConfig.FrameCount.TWOFRAMES);
        // Done saves the collage and starts the share screen with the file's path.
        activity.findViewById(R.id.done).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivityMain.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("share_path"));
        // The file lands in a "Photo pix" directory at the external storage root, named collage_
        // with a .png ending.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo pix"), file.getParentFile());
        assertTrue(file.getName().startsWith("collage_") && file.getName().endsWith(".png"));
        // A non-empty file shows that the bitmap was written.
        assertTrue(file.length() > 0);
    }
}
