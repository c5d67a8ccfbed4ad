/*
 * Reads its mode from the launching intent once in onCreate and routes every pick through
 * onImageSelected, which the tab fragments call. Web images are first copied to the cache on a
 * worker thread, which calls onImageSelected again on the UI thread with the local path, so the
 * second pass takes a local branch. Photos for a collage or a collage slot are decoded here and
 * handed over through static PixConfig bitmap fields, while the editors receive only a path.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.edit_photo.PhotoEditActivity;
import com.velradex.photo.pix.funny_photo.FunnyMainActivity;
import com.velradex.photo.pix.photo_grid_maker.CollageActivity;
import com.velradex.photo.pix.pipe_editor.PhotoPipeActivity;
import com.velradex.photo.pix.utilities.PixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The picker: Gallery, Instagram and Google tabs. A picked photo opens the editor of "type" (1 funny
 * photo, 2 photo edit, 3 picture in picture), is collected for a collage ("multiple"), or, from the
 * collage ("isFromMain"), goes into the slot "from" and the picker returns RESULT_OK.
 */
public class GridActivity extends AppCompatActivity implements ImageGridFragment.OnImageSelectedListener {

    /**
     * Editor to open for a single pick; any value other than 1, 2 or 3 makes openEditor do
     * nothing.
     */
    private int type;
    /**
     * Collage slot to fill when isFromMain is set; setSlot ignores values outside 0 to 5.
     */
    private int from;
    private boolean isFromMain;
    private boolean multiple;
    /**
     * Collected picks in order, at most six; pick i later fills collage slot i.
     */
    private final ArrayList<GalleryState> picks = new ArrayList<>();
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getIntExtra("from", 0);
        isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        multiple = getIntent().getBooleanExtra("multiple", false);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsPagerAdapter(this, getSupportFragmentManager()));
        // Keeps the Gallery page (and a folder opened in it) alive while another tab is shown.
        pager.setOffscreenPageLimit(2);

        done = (Button) findViewById(R.id.done);
        // Starts at zero picks; togglePick rewrites the count on every change.
        done.setText(getString(R.string.gallery_done, 0));
        // The done button is shown only when collecting for a new collage; a slot replacement
        // finishes after one photo.
        done.setVisibility(multiple && !isFromMain ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollage();
            }
        });
    }

    @Override
    public void onImageSelected(String path, int position) {
        // A web image (Instagram and Google tabs) goes to the funny photo editor as it is; every
        // other target gets a local copy.
        if (path.startsWith("http") && (type != 1 || multiple || isFromMain)) {
            download(path, position);
        } else if (isFromMain) {
            // A failed decode stores null in the slot.
            setSlot(from, decode(path));
            setResult(RESULT_OK);
            finish();
        } else if (multiple) {
            togglePick(path);
        } else {
            openEditor(path);
        }
    }

    private void openEditor(String path) {
        Intent intent;
        switch (type) {
            case 1:
                intent = new Intent(this, FunnyMainActivity.class);
                // From onImageSelected this is true only for a web image picked singly with type
                // 1, the case that skips the download.
                intent.putExtra("isfromNet", path.startsWith("http"));
                break;
            case 2:
                intent = new Intent(this, PhotoEditActivity.class);
                break;
            case 3:
                intent = new Intent(this, PhotoPipeActivity.class);
                break;
            default:
                // An unknown type opens nothing.
                return;
        }
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /** Copies a web image into the cache folder on a worker thread, then picks the copy. */
    private void download(final String url, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name comes from the URL's hash, so picking the same URL again writes
                // over the same cache file.
                final File file = new File(getCacheDir(), "web_" + Integer.toHexString(url.hashCode()));
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed download or write the method returns without calling back, so
                    // the pick is dropped.
                    return;
                }
                // onImageSelected touches views and starts activities, so it is posted back to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageSelected(file.getPath(), position);
                    }
                });
            }
        }).start();
    }

    /** A second tap on a picked photo drops it; at most six are kept, in the order picked. */
    private void togglePick(String path) {
        for (GalleryState state : picks) {
            if (state.getPath().equals(path)) {
                // Removing inside the for-each works only because the method returns at once,
                // before the iterator advances again.
                picks.remove(state);
                done.setText(getString(R.string.gallery_done, picks.size()));
                return;
            }
        }
        // The limit matches the six collage slots; a seventh new pick gets a toast, while removing
        // a pick still works.
        if (picks.size() == 6) {
            Toast.makeText(this, R.string.gallery_max, Toast.LENGTH_SHORT).show();
            return;
        }
        GalleryState state = new GalleryState();
        state.setPath(path);
        picks.add(state);
        done.setText(getString(R.string.gallery_done, picks.size()));
    }

    private void openCollage() {
        int count = picks.size();
        // With no picks there is no frame count to choose, since count - 1 would be -1.
        if (count == 0) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            // Slots past the pick count are set to null, so bitmaps from an earlier collage do not
            // linger.
            setSlot(i, i < count ? decode(picks.get(i).getPath()) : null);
        }
        Intent intent = new Intent(this, CollageActivity.class);
        // The frame layout follows the pick count: three picks take values()[2], the third
        // FrameCount constant.
        intent.putExtra("no_of_frames", PixConfig.FrameCount.values()[count - 1]);
        intent.putExtra("key_image_pos", 0);
        startActivity(intent);
    }

    /** Collage slots 0..5 are these six PixConfig fields (GridMakerFragment reads them back). */
    private static void setSlot(int slot, Bitmap bitmap) {
        switch (slot) {
            case 0: PixConfig.sourceBitmap = bitmap; break;
            case 1: PixConfig.sourceBitmap2 = bitmap; break;
            case 2: PixConfig.sourceBitmap3 = bitmap; break;
            case 3: PixConfig.sourceBitmap4 = bitmap; break;
            case 4: PixConfig.sourceBitmap5 = bitmap; break;
            case 5: PixConfig.sourceBitmap6 = bitmap; break;
        }
    }

    /**
     * Decodes a large photo at a reduced size (the long side over 1024, rounded down to a power of
     * two by the decoder), so six camera photos fit in memory. Returns null when the path is
     * missing or the file cannot be decoded.
     */
    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division: a 4000 x 3000 photo gives 4000 / 1024 = 3, which the decoder rounds
        // down to 2, so it decodes at 2000 x 1500; up to 2047 px the factor is 1, as it is when
        // the bounds pass fails and leaves both sizes at -1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
