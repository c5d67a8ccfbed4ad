/*
 * onCreate decodes the picked photo through GridActivity.decode, shows it both as the background
 * and in the photo window, builds effect thumbnails, and binds three horizontal lists whose click
 * callbacks this activity implements. Effects are computed on a background task from the full
 * photo and shown only in the photo window, frames swap the overlay resource, and backgrounds swap
 * the bottom view. Save renders the capture layout into a bitmap, writes it as PNG on a background
 * task and opens the share screen with the path. One progress dialog is shown around each
 * background task.
 */
package com.velradex.photo.pix.pipe_editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.photo_grid_maker.MetaballDialog;
import com.velradex.photo.pix.utilities.BitmapFilters;
import com.velradex.photo.pix.utilities.PixConfig;
import com.velradex.photo.pix.utilities.ShareActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Picture-in-picture editor, opened by the picker with the "path" extra. The photo fills the
 * background and shows again inside a frame window. Its lists are the effects (BitmapAdapter),
 * the frames (ResourceAdapter) and the backgrounds (DrawableAdapter).
 */
public class PhotoPipeActivity extends AppCompatActivity implements BitmapAdapter.BitmapClickListener,
        ResourceAdapter.ResourceClickListener, DrawableAdapter.DrawableClickListener {

    /**
     * Thumbnail and full image pairs, kept in the same order and length. Background position 0
     * puts the photo back as the background.
     */
    private int[] frameIconIds = {R.drawable.pipe_frame_icon1, R.drawable.pipe_frame_icon2, R.drawable.pipe_frame_icon3, R.drawable.pipe_frame_icon4};
    private int[] frameIds = {R.drawable.pipe_frame1, R.drawable.pipe_frame2, R.drawable.pipe_frame3, R.drawable.pipe_frame4};
    private int[] backgroundIconIds = {R.drawable.pipe_bg_photo, R.drawable.pipe_bg_icon1, R.drawable.pipe_bg_icon2, R.drawable.pipe_bg_icon3, R.drawable.pipe_bg_icon4};
    private int[] backgroundIds = {R.drawable.pipe_bg_photo, R.drawable.pipe_bg1, R.drawable.pipe_bg2, R.drawable.pipe_bg3, R.drawable.pipe_bg4};

    /**
     * Thumbnail i comes from filter i + 1; BitmapAdapter shows them in list order.
     */
    private ArrayList<Bitmap> effectBitmaps = new ArrayList<>();
    /**
     * The full decoded photo, shared by the background, the photo window and every effect run.
     */
    private Bitmap photo;
    private ImageView backgroundView;
    private ImageView photoView;
    private ImageView frameView;
    private View captureLayout;
    /**
     * One dialog shared by the effect and save tasks.
     */
    private MetaballDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pipe);

        // Uses the same reduced-size decode as the collage picks, so effects run on the smaller
        // bitmap.
        photo = GridActivity.decode(getIntent().getStringExtra("path"));
        progressDialog = new MetaballDialog(this);
        captureLayout = findViewById(R.id.pipe_capture);
        backgroundView = (ImageView) findViewById(R.id.pipe_background);
        photoView = (ImageView) findViewById(R.id.pipe_photo);
        frameView = (ImageView) findViewById(R.id.pipe_frame);
        backgroundView.setImageBitmap(photo);
        photoView.setImageBitmap(photo);
        // The first frame shows until the user picks another.
        frameView.setImageResource(frameIds[0]);

        // Thumbnails of filters 1 to 22 on a 70 by 70 copy; filter 1 is an unchanged copy, so
        // list position p maps to filter p + 1.
        Bitmap small = Bitmap.createScaledBitmap(photo, 70, 70, false);
        for (int i = 1; i <= 22; i++) {
            effectBitmaps.add(BitmapFilters.applyFilter(i, small));
        }
        setList(R.id.pipe_effects, new BitmapAdapter(this, effectBitmaps));
        setList(R.id.pipe_frames, new ResourceAdapter(this, frameIconIds));
        setList(R.id.pipe_backgrounds, new DrawableAdapter(this, backgroundIconIds));

        findViewById(R.id.pipe_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is drawn on the main thread; only the file write runs in the background.
                final Bitmap capture = captureView(captureLayout);
                // A new task is built on every click, since an AsyncTask instance can run only
                // once.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog.show();
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        // A failed write returns null, which is still passed on as share_path.
                        return saveBitmap(capture);
                    }

                    @Override
                    protected void onPostExecute(String path) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(PhotoPipeActivity.this, ShareActivityMain.class);
                        intent.putExtra("share_path", path);
                        startActivity(intent);
                    }
                }.execute();
            }
        });
    }

    private void setList(int listId, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(listId);
        // All three lists scroll sideways in item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBitmapClick(final int position) {
        // The effect always starts from the photo, so effects replace each other; it shows only
        // in the frame window.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Position p maps to filter p + 1, matching the thumbnail order built in onCreate;
                // tapping the third thumbnail applies filter 3.
                return BitmapFilters.applyFilter(position + 1, photo);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
                progressDialog.dismiss();
            }
        }.execute();
    }

    @Override
    public void onResourceClick(int position) {
        // Position indexes frameIds directly, so it must stay below its length of four.
        frameView.setImageResource(frameIds[position]);
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            backgroundView.setImageBitmap(photo);
            return;
        }
        // Positions 1 to 4 load the full background drawables.
        backgroundView.setImageResource(backgroundIds[position]);
    }

    private Bitmap captureView(View view) {
        // The bitmap matches the layout's current size, so saving needs the view laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the PNG into the PixConfig.folderName folder at the external storage root, as the other
     * editors do. Returns the absolute path, or null when the write fails.
     */
    private String saveBitmap(Bitmap bitmap) {
        try {
            // If the folder cannot be created, the stream constructor throws and the catch returns
            // null.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + PixConfig.folderName);
            dir.mkdirs();
            // Millisecond timestamps keep file names apart between saves.
            File file = new File(dir, "collage_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // The quality value does not affect PNG, which is lossless.
            bitmap.compress(CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
