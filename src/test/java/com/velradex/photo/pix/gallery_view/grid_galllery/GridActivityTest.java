/*
 * Robolectric tests of the photo picker, backed by a fake media store. setUp registers an
 * in-memory provider under the MediaStore authority and writes eight PNG files with matching rows:
 * seven under DCIM/Camera and one under DCIM/Trips. open builds GridActivity with the given extras
 * and drains the main looper so the loaded folders are shown, and pick opens the first folder and
 * taps photos. The tests check the folder list, which editor a single pick starts for each type,
 * how multiple picks fill the six static PixConfig slots, and the return to the collage.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.utilities.PixConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    /** The device's media store: image rows with _data and datetaken, queried as the loaders do. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; every query and insert goes to its single images table.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, so the rows go away with the provider
            // between tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every media query reads the same table whatever its target;
            // projection, selection and sort order are passed through.
            return db.query("images", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row id appended, as a content provider insert does.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY makes content resolver calls on MediaStore URIs
        // reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Gives two folders: Camera with seven photos (i = 0..6) and Trips with one (i = 7).
        for (int i = 0; i < 7; i++) addImage("Camera", i);
        addImage("Trips", 7);
        // The slots are static, so bitmaps left by an earlier test would break the null and width
        // checks.
        PixConfig.sourceBitmap = PixConfig.sourceBitmap2 = PixConfig.sourceBitmap3 = null;
        PixConfig.sourceBitmap4 = PixConfig.sourceBitmap5 = PixConfig.sourceBitmap6 = null;
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it lets the next test's activity
        // initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /** Image i is 20 + i pixels wide and taken at 1000 - i, so it is shown i-th in its folder. */
    private void addImage(String folder, int i) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, "img" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The width, 20 + i, is what tells the decoded bitmaps apart: width 24 means img4.
            Bitmap.createBitmap(20 + i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // Later images get earlier dates, so with newest first img0 sits at position 0 and img6 at
        // position 6.
        values.put(MediaStore.Images.Media.DATE_TAKEN, 1000 - i);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private GridActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), GridActivity.class);
        GridActivity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        // Runs work posted to the main thread so the folder grid is filled before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the first folder of the Gallery tab and taps the given photos. */
    private static void pick(Activity activity, int... positions) {
        GridView folders = (GridView) activity.findViewById(R.id.lstGallery);
        // Item 0 is Camera, the folder with seven photos, as the first test checks.
        folders.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView images = (GridView) activity.findViewById(R.id.grdImages);
        for (int position : positions) images.performItemClick(null, position, position);
    }

    @Test
    public void galleryListsFoldersAndAPickOpensTheEditorOfItsType() {
        // With type 2 the picker is first checked for its folder list before any photo is tapped.
        GridActivity activity = open(new Intent().putExtra("type", 2).putExtra("isFromMain", false).putExtra("multiple", false));
        GridView folders = (GridView) activity.findViewById(R.id.lstGallery);
        assertEquals(2, folders.getAdapter().getCount());
        View row = folders.getAdapter().getView(0, null, folders);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.txtFolderName)).getText().toString());
        assertEquals("(7)", ((TextView) row.findViewById(R.id.txtFolderImages)).getText().toString());
        pick(activity);
        assertEquals(7, ((GridView) activity.findViewById(R.id.grdImages)).getAdapter().getCount());

        String[] editors = {"funny_photo.FunnyMainActivity", "edit_photo.PhotoEditActivity", "pipe_editor.PhotoPipeActivity"};
        for (int type = 1; type <= 3; type++) {
            activity = open(new Intent().putExtra("type", type).putExtra("isFromMain", false).putExtra("multiple", false));
            pick(activity, 2);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.velradex.photo.pix." + editors[type - 1], started.getComponent().getClassName());
            // Position 2 in Camera is img2, the image taken at 998.
            assertTrue(started.getStringExtra("path").endsWith("/DCIM/Camera/img2.png"));
            // The default of true makes this fail unless the extra is present and false.
            if (type == 1) assertFalse(started.getBooleanExtra("isfromNet", true));
        }
    }

    @Test
    public void multiplePickFillsTheSlotsInOrderAndStartsTheCollage() {
        GridActivity activity = open(new Intent().putExtra("type", 5).putExtra("isFromMain", false).putExtra("multiple", true));
        // 1 is dropped by its second tap; the seventh pick (1 again) is refused: six at most.
        pick(activity, 0, 1, 2, 1, 3, 4, 5, 6, 1);
        // In multiple mode taps alone start nothing; only the done button starts the collage.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.done).performClick();

        Bitmap[] slots = {PixConfig.sourceBitmap, PixConfig.sourceBitmap2, PixConfig.sourceBitmap3,
                PixConfig.sourceBitmap4, PixConfig.sourceBitmap5, PixConfig.sourceBitmap6};
        int[] picked = {0, 2, 3, 4, 5, 6};
        // Slot i holds the i-th accepted pick, checked by width: the first slot is 20 wide, the
        // second 22, and so on.
        for (int i = 0; i < 6; i++) assertEquals(20 + picked[i], slots[i].getWidth());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velradex.photo.pix.photo_grid_maker.CollageActivity", started.getComponent().getClassName());
        // Six picks select the six-frame layout.
        assertEquals(PixConfig.FrameCount.SIXFRAMES, started.getSerializableExtra("no_of_frames"));
        assertEquals(0, started.getIntExtra("key_image_pos", -1));
    }

    @Test
    public void aPickFromTheCollageFillsThatSlotAndReturnsOk() {
        // "from" counts slots from 0, so 2 targets the third slot, sourceBitmap3; no type is given
        // here.
        GridActivity activity = open(new Intent().putExtra("from", 2).putExtra("isFromMain", true).putExtra("multiple", true));
        pick(activity, 4);
        // Position 4 is img4, 24 pixels wide.
        assertEquals(24, PixConfig.sourceBitmap3.getWidth());
        // Only the targeted slot is written; the first slot stays null as setUp left it.
        assertNull(PixConfig.sourceBitmap);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
