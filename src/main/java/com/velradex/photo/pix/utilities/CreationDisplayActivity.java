/*
 * Loads the image files from the app's folder on external storage into a grid of square cells,
 * three per screen width. Each cell decodes its file downsampled to roughly the cell size. A tap
 * starts ShareActivity for a result, passing the file path and position. If it comes back OK with
 * a deleted_path, that file is dropped from the in-memory list and the grid refreshes without
 * rescanning the folder.
 */
package com.velradex.photo.pix.utilities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.photo.pix.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * My creations: a grid of the images saved in the app's folder. A tap opens ShareActivity on that
 * image; a delete there removes it from the grid.
 */
public class CreationDisplayActivity extends AppCompatActivity {

    /**
     * Kept in the order listFiles returns, which this code does not sort; a position means
     * something only against this list.
     */
    private final ArrayList<File> imageFiles = new ArrayList<File>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display);
        // The same folder, filter and order as ShareActivity, so a position here is the same
        // image there.
        File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/" + PixConfig.folderName).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });
        // listFiles returns null when the folder is missing or unreadable, and the grid then stays
        // empty.
        if (files != null)
            Collections.addAll(imageFiles, files);

        // Side of a cell in pixels: on a 1080 px wide screen each cell is 360 px.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imageFiles.size();
            }

            @Override
            public Object getItem(int position) {
                return imageFiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(CreationDisplayActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                String path = imageFiles.get(position).getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only fills outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                // The sample factor is the shorter side divided by the cell size, at least 1. A
                // 4000x3000 image in a 360 px cell gives 3000/360 = 8, so it is decoded at about
                // 500x375.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
                imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
                return imageView;
            }
        };
        GridView grid = findViewById(R.id.creation_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CreationDisplayActivity.this, ShareActivity.class);
                intent.putExtra("share_path", imageFiles.get(position).getAbsolutePath());
                intent.putExtra("postion", position);
                // onActivityResult does not check request code 1; it checks only the result code
                // and the extra.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("deleted_path") != null) {
            // File.equals compares paths, so the file is removed only if the returned path matches
            // the absolute path that was sent.
            imageFiles.remove(new File(data.getStringExtra("deleted_path")));
            adapter.notifyDataSetChanged();
        }
    }
}
