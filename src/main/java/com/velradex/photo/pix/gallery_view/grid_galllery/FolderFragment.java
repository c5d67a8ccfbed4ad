/*
 * Shows the device's image folders in a grid and opens a folder's images on tap. onCreateView
 * inflates the layout, configures the shared ImageLoader singleton, then asks FolderLoader for
 * folders; they arrive through onFoldersLoaded and are bound to the grid through a FolderAdapter.
 * A tap reveals the overlay frame and adds an ImageGridFragment on top, carrying the tapped
 * position as its argument. A RESULT_OK for request code 90 is passed on to the host activity,
 * which then finishes.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.folder.FolderAdapter;
import com.velradex.photo.pix.gallery_view.folder.Folder;
import com.velradex.photo.pix.gallery_view.folder.FolderLoader;

import java.io.File;
import java.util.ArrayList;

public class FolderFragment extends Fragment implements FolderLoader.Callback {


    GridView  gridView ;
     FolderAdapter adapter;
    int screenHeight;
    int screenWidth;
    private FrameLayout frame;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.folder_lay,container,false);
        frame = (FrameLayout)v.findViewById(R.id.fragment_frame);
        initImageLoader();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        gridView = (GridView)v.findViewById(R.id.lstGallery);

        gridView.setOnItemClickListener(itemClickListener);
        // The grid has no adapter until onFoldersLoaded delivers the folder list.
        new FolderLoader().load(this, getActivity());

        return v;
    }

    private void initImageLoader() {


        // The cache sits under the external storage root in Photo Editor/cache and has no size
        // limit; up to 10 loader threads run at once.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "Photo Editor/cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                        .threadPoolSize(10)
                .defaultDisplayImageOptions(createDisplayOptions()).build();
        ImageLoader.getInstance().init(config);
    }

    private DisplayImageOptions createDisplayOptions() {
        // Missing URIs show ic_placeholder and loads show a spinner; the view is cleared before
        // each load, and RGB_565 decoding uses 2 bytes per pixel instead of 4 and drops alpha.
        return  new DisplayImageOptions.Builder().showStubImage(R.mipmap.ic_placeholder)
                .showImageOnLoading(R.mipmap.dailog_spinner1)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public void onImagesLoaded(ArrayList<String> imageList) {

    }

    @Override
    public void onFoldersLoaded(ArrayList<Folder> folderList) {

         adapter = new FolderAdapter(getActivity(), folderList);
        gridView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The frame holds the image grid, so it must be visible before the fragment is added
            // into it.
            frame.setVisibility(View.VISIBLE);
            Bundle b = new Bundle();
            // The position indexes the adapter's folder list, but ImageGridFragment uses it to
            // pick from FolderScanner's list, so both lists must share the same order.
            b.putInt("folderLocation", position);

            ImageGridFragment fragment = new ImageGridFragment();
            fragment.setArguments(b);
             // The fragment is added rather than replaced, so this grid stays beneath it;
             // addToBackStack lets Back remove the image grid again.
             getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_frame, fragment ,fragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 90 with RESULT_OK closes the gallery and hands RESULT_OK to the
        // caller; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 90){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
