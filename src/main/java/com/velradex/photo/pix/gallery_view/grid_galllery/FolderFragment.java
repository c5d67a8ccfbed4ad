package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.b.m;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.folder.FolderAdapter;
import com.velradex.photo.pix.gallery_view.folder.FolderItem;
import com.velradex.photo.pix.gallery_view.folder.FolderLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery tab page that lists image folders in a grid. Tapping a folder opens its images in the
 * overlay frame.
 */
public class FolderFragment extends m implements FolderLoader.Callback {


    GridView  gridView ;
     FolderAdapter adapter;
    int screenHeight;
    int screenWidth;
    private FrameLayout frame;



    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.folder_lay,container,false);
        frame = (FrameLayout)v.findViewById(R.id.fragment_frame);
        initImageLoader();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        h().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        gridView = (GridView)v.findViewById(R.id.lstGallery);

        gridView.setOnItemClickListener(itemClickListener);
        new FolderLoader().load(this, h());

        return v;
    }

    private void initImageLoader() {


        // Both gallery fragments cache under the same "Photo Editor/cache" directory on external
        // storage, so keep the two paths in step.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "Photo Editor/cache");
        e_2 config = new e_2.a_2(h())
                .a(new com.c.a.a.a.a.b_2(cacheDir))
                        .a(10)
                .a(createDisplayOptions()).a();
        d_2.a().a(config);
    }

    private c_2 createDisplayOptions() {
        // RGB_565 stores two bytes per pixel instead of four. This halves thumbnail memory but
        // gives up alpha.
        return  new c_2.a_2().a(R.mipmap.ic_placeholder)
                .b(R.mipmap.dailog_spinner1)
                .c(R.mipmap.ic_placeholder)
                .a(true).c(true)
                .a(Bitmap.Config.RGB_565).a();

    }

    @Override
    public void onImagesLoaded(ArrayList<String> imageList) {

    }

    @Override
    public void onFoldersLoaded(ArrayList<FolderItem> folderList) {

         adapter = new FolderAdapter(h(), folderList);
        gridView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The overlay frame is shown only once a folder is picked.
            frame.setVisibility(View.VISIBLE);
            Bundle b = new Bundle();
            // The grid position also serves as an index into ImageGridFragment's own scan, so
            // FolderLoader and FolderScanner must list folders in the same order.
            b.putInt("folderLocation", position);

            ImageGridFragment fragment = new ImageGridFragment();
            fragment.g(b);
             h().e().a()
                    .a(R.id.fragment_frame, fragment ,fragment.getClass().getSimpleName())
                    .a((String) null)
                    .b();

        }

    };

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);

        // Only a successful result for request 90 closes this screen and passes RESULT_OK on. Any
        // other result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 90){
            h().setResult(Activity.RESULT_OK);
            h().finish();

        }
    }

    @Override
    public void p() {
        super.p();
    }
}
