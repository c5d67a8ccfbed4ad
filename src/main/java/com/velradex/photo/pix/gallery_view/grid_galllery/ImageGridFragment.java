/*
 * Shows the images of one folder in a grid and reports a tapped image to the host. onCreateView
 * reads the folder index from the arguments and runs FolderScanner, whose onFoldersLoaded callback
 * stores the chosen ImageFolder. It then copies that folder's image paths into imagePaths and sets
 * imageCount to match. ImageAdapter serves one grid cell per path and loads each thumbnail through
 * the shared ImageLoader from a file URI. A tap casts the attached context to
 * OnImageSelectedListener and passes it the path and position; an empty folder shows a toast and
 * leaves the grid unbound.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.photo_grid_maker.folders.FolderScanner;
import com.velradex.photo.pix.photo_grid_maker.folders.ImageFolder;

import java.io.File;
import java.util.ArrayList;

public class ImageGridFragment extends Fragment implements FolderScanner.ScanCallback {
    int screenWidth , screenHeight;

    ImageFolder folder;
    public Context context;
    /**
     * The context given to onAttach must implement this, or the cast in the click handler throws
     * ClassCastException.
     */
    public interface OnImageSelectedListener {
        void onImageSelected(String path ,int position);
    }


    /**
     * Filled once in onCreateView; imageCount equals its length and is the count ImageAdapter
     * reports.
     */
    private String[] imagePaths ;
   private  int imageCount;
    //  Folder selected by user
    int folderLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the click handler can cast it to OnImageSelectedListener.
        this.context = context;

    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        initImageLoader();

        // With no arguments or no key, folderLocation stays 0, the first folder.
        if (getArguments() != null) {
            folderLocation = getArguments().getInt("folderLocation", 0);
        }

        // folder is assigned only in onFoldersLoaded, so the lines below need the scan to deliver
        // its list before scan returns.
        new FolderScanner().scan(this, this);

        // For a folder holding 3 images, this gives an imagePaths array of length 3, each entry
        // holding one image's path string.
        imageCount = folder.getImages().size();
        imagePaths = new String[imageCount];
        for (int i=0; i<imageCount; i++){
            imagePaths[i] = folder.getImages().get(i).getPath();
        }


        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if (imagePaths.length == 0){
            Toast.makeText(getActivity().getApplicationContext(), "No Images Found", Toast.LENGTH_SHORT).show();
        }else {

            GridView imagegrid = (GridView) v.findViewById(R.id.grdImages);
            ImageAdapter imageAdapter = new ImageAdapter();
            imagegrid.setAdapter(imageAdapter);
            imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    ((OnImageSelectedListener)context).onImageSelected(imagePaths[position] ,position);

                }
            });
        }

        return v;
    }

        /**
         * Applies the same configuration as FolderFragment again to the process-wide ImageLoader.
         */
        private void initImageLoader() {


                File cacheDir = new File(Environment.getExternalStorageDirectory(), "Photo Editor/cache");
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                        .diskCache(new UnlimitedDiskCache(cacheDir))
                        .threadPoolSize(10)
                        .defaultDisplayImageOptions(createDisplayOptions()).build();
                ImageLoader.getInstance().init(config);

    }

    private DisplayImageOptions createDisplayOptions() {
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
    public void onFoldersLoaded(ArrayList<ImageFolder> folderList) {

        // List.get throws IndexOutOfBoundsException when folderLocation is not below the list
        // size.
        folder = folderList.get(folderLocation);
    }

    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return imageCount;
        }

        /**
         * Returns the boxed position, not the path; callers index imagePaths themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageHolder holder = new ImageHolder();
            convertView = inflater.inflate(R.layout.custom_gallery_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumb1);
            convertView.setTag(holder);
            // Each thumbnail's view id is set to its grid position.
            holder.thumbnail.setId(position);

            try {
                ImageLoader.getInstance().displayImage("file://" +imagePaths[position], holder.thumbnail);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            holder.position = position;
            return convertView;
        }
    }


    /**
     * Attached to each cell as its tag, pairing the thumbnail view with the cell's position.
     */
    class ImageHolder  {
        ImageView thumbnail;
        int position;

    }



}
