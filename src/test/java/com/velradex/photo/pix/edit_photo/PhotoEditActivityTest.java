/*
 * Runs the photo editor against a small generated photo and checks the pixels of the bitmap it
 * shows after each tool. open writes a 40x20 PNG to the cache folder, starts the editor with its
 * path and makes AsyncTask work run inline, so after idle every background step and the posting of
 * its result are done. The helpers click a view or a RecyclerView row and drain the looper, and
 * shown reads the bitmap from the photo view. Most tests assert exact pixels of the known layout
 * (red at x 0-19, y 0-9) after a tool, and that each cancel button puts the earlier bitmap back.
 * Native graphics mode makes bitmap operations produce real pixels.
 */
package com.velradex.photo.pix.edit_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.photo_grid_maker.PhotoGridStickerActivity;
import com.velradex.photo.pix.utilities.BitmapFilters;
import com.velradex.photo.pix.utilities.ShareActivityMain;
import com.velradex.photo.pix.utilities.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /**
     * A new instance is made for each test and is built in open from the cache-folder photo.
     */
    private PhotoEditActivity activity;

    /**
     * A 40x20 photo: red top-left quarter, the rest mid grey (100, 100, 100).
     */
    @Before
    public void open() throws Exception {
        // AsyncTask hands its work to this executor, which runs it at once on the calling thread;
        // reset in the After method removes the override after each test.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 100, 100));
        // x 0-19 and y 0-9 form the top-left quarter of the 40x20 photo.
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the editor decodes exactly these colours.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("path", file.getPath());
        activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // A RecyclerView creates view holders only during layout. Measuring it 4000 wide and 80
        // high lays out enough rows that findViewHolderForAdapterPosition returns a holder for the
        // tapped position instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 80);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Bitmap shown() {
        // The cast expects the photo view's drawable to be a BitmapDrawable and throws otherwise.
        return ((BitmapDrawable) ((TouchImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheEditor() {
        // Decoding fails for a path that does not exist, and the editor is expected to be
        // finishing once setup is done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("path", "/nowhere/none.png");
        ActivityController<PhotoEditActivity> controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        // destroy runs the rest of the lifecycle on the finishing activity.
        controller.destroy();
    }

    @Test
    public void opensWithThePhotoAndTheEffectList() {
        assertEquals(40, shown().getWidth());
        assertEquals(Color.RED, shown().getPixel(0, 0));
        // 22 is the number of rows the effect adapter is expected to hold.
        assertEquals(22, ((RecyclerView) activity.findViewById(R.id.colorEffectRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void rotateTurnsAndFlipsMirror() {
        click(R.id.orientation);
        // A quarter turn clockwise maps (x, y) to (19 - y, x): the photo becomes 20x40 and the red
        // block moves to x 10-19, y 0-19.
        click(R.id.left45);
        assertEquals(20, shown().getWidth());
        assertEquals(40, shown().getHeight());
        // Clockwise: the red top-left corner goes to the top-right.
        assertEquals(Color.RED, shown().getPixel(19, 0));
        // A left-right mirror maps x to 19 - x, so red moves to x 0-9 and (0, 0) is red again.
        click(R.id.flip_horizontal);
        assertEquals(Color.RED, shown().getPixel(0, 0));
        // A top-bottom mirror maps y to 39 - y, so red moves to y 20-39 and (0, 39) is red.
        click(R.id.flip_vertical);
        assertEquals(Color.RED, shown().getPixel(0, 39));
        // Turning back swaps the sides again, which gives width 40.
        click(R.id.right45);
        assertEquals(40, shown().getWidth());
    }

    @Test
    public void slidersChangePixelsAsTheirFiltersSayAndCancelReverts() {
        int grey = Color.rgb(100, 100, 100);
        click(R.id.brightness);
        ((DiscreteSeekBar) activity.findViewById(R.id.brightnessSeekBar)).setProgress(150);
        // (30, 15) lies in the grey area; progress 150 is expected to lift each channel of grey
        // 100 to 150.
        assertEquals(Color.rgb(150, 150, 150), shown().getPixel(30, 15));
        click(R.id.bright_cancle);
        // Cancel must restore the bitmap shown before the slider moved.
        assertEquals(grey, shown().getPixel(30, 15));
        click(R.id.contrast);
        ((DiscreteSeekBar) activity.findViewById(R.id.contrastSeekBarRadius)).setProgress(10);
        // Scale 2 about mid grey: 100 * 2 - 127.5.
        assertEquals(72, Color.red(shown().getPixel(30, 15)), 1);
        // After each cancel the next slider starts from the unfiltered photo again, so the filters
        // do not stack.
        click(R.id.contrast_cancle);
        click(R.id.saturation);
        ((DiscreteSeekBar) activity.findViewById(R.id.saturationSeekBar)).setProgress(0);
        // (0, 0) is red; at saturation 0 its three channels must be equal, which is a grey.
        int red = shown().getPixel(0, 0);
        assertEquals(Color.red(red), Color.green(red));
        assertEquals(Color.red(red), Color.blue(red));
        click(R.id.saturation_cancle);
        click(R.id.hue);
        ((DiscreteSeekBar) activity.findViewById(R.id.hueSeekBarRadius)).setProgress(180);
        // A hue turn of 180 moves pure red toward cyan, so green and blue must both exceed red.
        int turned = shown().getPixel(0, 0);
        assertTrue(Color.green(turned) > Color.red(turned) && Color.blue(turned) > Color.red(turned));
    }

    @Test
    public void effectTapShowsItsFilterAndCancelReverts() {
        // Kept as the reference: the effect's result is compared with a fresh filter applied to
        // this bitmap.
        Bitmap photo = shown();
        click(R.id.colorEffects);
        // Row 2 of the effect list is expected to match BitmapFilters filter 3, so row positions
        // and filter numbers are offset by one.
        clickItem(R.id.colorEffectRecycler, 2);
        assertTrue(shown().sameAs(BitmapFilters.applyFilter(3, photo)));
        // Row 0 shows the unfiltered photo again and hides the effect bar.
        clickItem(R.id.colorEffectRecycler, 0);
        assertTrue(shown().sameAs(photo));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.colorEffectsLayout).getVisibility());
    }

    @Test
    public void frameIsDrawnOverThePhotoAndBackgroundShowsBehindIt() {
        click(R.id.frames);
        // Row 1 of the frame list uses drawable image1; at (0, 0) the frame's pixel covers the
        // photo, while at (30, 15) the photo's grey must still show.
        clickItem(R.id.framslist, 1);
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image1);
        assertEquals(frame.getPixel(0, 0), shown().getPixel(0, 0));
        assertEquals(Color.rgb(100, 100, 100), shown().getPixel(30, 15));
        click(R.id.backgrounds);
        // Row 1 of the background list puts bg_1 on the layout behind the photo and makes that
        // layout visible; the two bitmaps are compared at (5, 5).
        clickItem(R.id.backgroundrecycle, 1);
        View background = activity.findViewById(R.id.relative_bg);
        assertEquals(View.VISIBLE, background.getVisibility());
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_1);
        assertEquals(expected.getPixel(5, 5), ((BitmapDrawable) background.getBackground()).getBitmap().getPixel(5, 5));
        // The frame committed when the page changed stays on the photo.
        assertEquals(frame.getPixel(0, 0), shown().getPixel(0, 0));
    }

    @Test
    public void stickerPickerResultAddsASticker() {
        click(R.id.stickers);
        // The sticker button starts the sticker picker for a result with request code 101; the
        // test plays back the picker's answer, group 2 and position 3.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoGridStickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(101, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("group", 2).putExtra("stickerposition", 3));
        idle();
        // relative_save holds the added stickers, and it must contain exactly one StickerView
        // after the result.
        RelativeLayout stickers = (RelativeLayout) activity.findViewById(R.id.relative_save);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void textNeedsTextTakesAFontThenBecomesAFadedStickerAndTheBarReturns() {
        click(R.id.text_button);
        // The text button shows two dialogs: the text dialog first and then the input dialog over
        // it. The input dialog is therefore the latest one, and the text dialog is the one shown
        // just before it.
        Dialog input = ShadowDialog.getLatestDialog();
        Dialog textDialog = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        // Confirming before any text is typed must only raise this toast.
        textDialog.findViewById(R.id.text_yes).performClick();
        assertEquals("Please Enter some Text..!", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edittext)).setText("Hi");
        // ok on the input dialog passes "Hi" to the preview in the text dialog.
        input.findViewById(R.id.ok).performClick();
        // A tap on a row of the font list sets that font on the preview.
        textDialog.findViewById(R.id.texttype).performClick();
        RecyclerView fonts = (RecyclerView) textDialog.findViewById(R.id.textRecyclear);
        // The same measure-and-layout step as in clickItem, so that row 3 of the font list has a
        // view holder.
        fonts.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 4000, 80);
        View preview = textDialog.findViewById(R.id.textview);
        // The preview's typeface is read by reflection from its field "typeface", both before and
        // after the tap.
        Typeface before = ReflectionHelpers.getField(preview, "typeface");
        fonts.findViewHolderForAdapterPosition(3).itemView.performClick();
        Typeface chosen = ReflectionHelpers.getField(preview, "typeface");
        assertNotSame(before, chosen);
        // The chosen font must be the very object the activity keeps as selectedTypeface.
        assertSame(activity.selectedTypeface, chosen);
        ((DiscreteSeekBar) textDialog.findViewById(R.id.opacityseekbar)).setProgress(50);
        // Confirming with opacity 50 turns the text into a sticker and brings the backUpLayout bar
        // back.
        textDialog.findViewById(R.id.text_yes).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backUpLayout).getVisibility());
        RelativeLayout stickers = (RelativeLayout) activity.findViewById(R.id.relative_save);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        sticker.setInEdit(false);
        // Math.max keeps the bitmap at least 1x1, because createBitmap throws on a zero size.
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, sticker.getWidth()), Math.max(1, sticker.getHeight()), Bitmap.Config.ARGB_8888);
        sticker.draw(new android.graphics.Canvas(drawn));
        // Takes the highest alpha over every pixel; half of 255 is 127.5, so the limit of 128
        // allows for rounding.
        int maxAlpha = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                maxAlpha = Math.max(maxAlpha, Color.alpha(drawn.getPixel(x, y)));
            }
        }
        // The opacity slider at 50 leaves every pixel of the text at most half opaque.
        assertTrue("alpha " + maxAlpha, maxAlpha > 0 && maxAlpha <= 128);
    }

    @Test
    public void reflectionAddsAMirrorOnTheChosenSide() {
        click(R.id.reflection);
        // With the mirror on the left, half of 40 is 20, plus a gap of 4, plus the photo's 40,
        // gives a width of 64; the original's red corner moves right by 24 to x 24.
        click(R.id.left);
        // Half the width mirrored plus a gap of 4 on the left.
        assertEquals(64, shown().getWidth());
        assertEquals(Color.RED, shown().getPixel(24, 0));
        // Bottom is applied to the unreflected photo, not on top of the left mirror. Width is back
        // to 40, height is 20 + 10 + 4 = 34, and the original sits at the top, so (0, 0) stays
        // red.
        click(R.id.bottom);
        assertEquals(40, shown().getWidth());
        assertEquals(34, shown().getHeight());
        assertEquals(Color.RED, shown().getPixel(0, 0));
    }

    @Test
    public void saveWritesAPngUnderPhotoPixAndOpensTheShareScreen() {
        // Save writes the file and starts the share screen with the file's path in "share_path";
        // the file must be a decodable PNG in a fixed folder directly under external storage.
        click(R.id.backUpLayoutSave);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivityMain.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo pix"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }
}
