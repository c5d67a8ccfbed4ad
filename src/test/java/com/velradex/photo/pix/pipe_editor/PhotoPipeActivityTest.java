/*
 * Checks the framed-photo editor end to end with native graphics on a fixed 360x640 dp screen.
 * setUp writes a solid-colour 64x64 PNG to the cache directory, opens the activity with its path
 * in the "path" extra and runs all pending main-looper work. Each test then taps items in the
 * effects, frames or backgrounds RecyclerView and renders the R.id.pipe_capture view into a bitmap
 * to read single pixels. Pixel (2,2) samples the background, and the view centre samples the photo
 * inside the frame window.
 */
package com.velradex.photo.pix.pipe_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.utilities.ShareActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoPipeActivityTest {
    /**
     * A single solid colour means any pixel read shows whether the untouched photo is what was
     * drawn there.
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 80, 40);
    private PhotoPipeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask on the calling thread, so any task the activity starts completes
        // synchronously instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = open(makePhoto());
    }

    private static String makePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the decoded pixels keep PHOTO_COLOR exactly.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static PhotoPipeActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPipeActivity.class).putExtra("path", path);
        // visible() attaches the window so views get real sizes. The idle that follows flushes
        // posted work before any test reads the views.
        PhotoPipeActivity opened = Robolectric.buildActivity(PhotoPipeActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private Bitmap composed() {
        View view = activity.findViewById(R.id.pipe_capture);
        // Drawing the view into a bitmap of its own size yields exactly what the capture area
        // shows, whatever the screen is.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tap(int listId, int position) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithThePhotoAsBackgroundAndInTheFrameWindow() {
        Bitmap picture = composed();
        assertEquals(PHOTO_COLOR, picture.getPixel(2, 2));
        assertEquals(PHOTO_COLOR, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(22, ((RecyclerView) activity.findViewById(R.id.pipe_effects)).getAdapter().getItemCount());
    }

    @Test
    public void effectChangesOnlyThePhotoInTheWindow() {
        // Tapping effect 1 must change the photo in the window while the background pixel at (2,2)
        // keeps PHOTO_COLOR, so the effect touches only the framed copy.
        tap(R.id.pipe_effects, 1);
        Bitmap picture = composed();
        assertNotEquals(PHOTO_COLOR, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(PHOTO_COLOR, picture.getPixel(2, 2));
    }

    @Test
    public void frameTapSwapsTheFrame() {
        Bitmap before = composed();
        int x = before.getWidth() / 2;
        // A point on the frame border (the window is 160 px, centred), first frame #D9A441.
        int y = before.getHeight() / 2 - 78;
        // The colour is read before the tap, so the later check proves the tap changed it rather
        // than that it was always that colour.
        assertEquals(Color.parseColor("#D9A441"), before.getPixel(x, y));
        tap(R.id.pipe_frames, 2);
        assertEquals(Color.parseColor("#C2504A"), composed().getPixel(x, y));
    }

    @Test
    public void backgroundTapSwapsTheBackgroundAndPositionZeroPutsThePhotoBack() {
        tap(R.id.pipe_backgrounds, 2);
        assertEquals(Color.parseColor("#7A4E8C"), composed().getPixel(2, 2));
        // Position 0 restores the photo itself as the background, so (2,2) reads PHOTO_COLOR
        // again.
        tap(R.id.pipe_backgrounds, 0);
        assertEquals(PHOTO_COLOR, composed().getPixel(2, 2));
    }

    @Test
    public void saveWritesThePngAndStartsShare() throws Exception {
        // The permission is granted before the click so the save can proceed without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap picture = composed();
        activity.findViewById(R.id.pipe_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivityMain.class.getName(), started.getComponent().getClassName());
        File saved = new File(started.getStringExtra("share_path"));
        // The PNG must land in a folder named "Photo pix", the same folder
        // ShareActivityMainTest.savePng writes to.
        assertEquals("Photo pix", saved.getParentFile().getName());
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(saved));
        // Width and pixel are compared against the bitmap rendered just before the save, so the
        // file holds the same composed picture.
        assertEquals(picture.getWidth(), written.getWidth());
        assertEquals(picture.getPixel(2, 2), written.getPixel(2, 2));
    }
}
