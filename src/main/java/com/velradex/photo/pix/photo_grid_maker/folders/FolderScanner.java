/*
 * Queries the device's external image store, newest first by date taken, and builds two results
 * from the same rows: a flat list of every file path, and a list of ImageFolder groups keyed by
 * the last segment of each file's parent directory. scan stores the callback and the fragment
 * first, because queryImages runs the query through that fragment's activity. Results go out
 * through ScanCallback on the calling thread, images first and then folders.
 */
package com.velradex.photo.pix.photo_grid_maker.folders;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.velradex.photo.pix.gallery_view.grid_galllery.ImageGridFragment;

import java.io.File;
import java.util.ArrayList;

public class FolderScanner
{
    private ImageGridFragment gallery;
    private ScanCallback callback;

    public void scan(ScanCallback callback, ImageGridFragment content)
    {
        this.callback = callback;
        this.gallery = content;
        try
        {
            // If the query or the grouping loop throws, the stack trace is printed and neither
            // callback is called.
            queryImages();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void queryImages()
    {
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                Media.DATA,
                Media._ID

        };
        // Get the cursor
        Cursor cursor = gallery.getActivity()
                .managedQuery(mImageUri,
                        projection,
                        null,
                        null,
                        Media.DATE_TAKEN + " DESC");
        // Paths keep the cursor's order, so index 0 is the most recently taken image.
        ArrayList<String> ImagesPath = new ArrayList<>();
        ArrayList<ImageFolder> albums = new ArrayList<>();
        // Loop through all images
        for(int i=0; i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            int column_index_data = cursor.getColumnIndex(Media.DATA);
            ImagesPath.add(cursor.getString(column_index_data));

            String imagePath = cursor.getString(column_index_data);
            File imageFile = new File(imagePath);
            // A path with no parent directory still goes into ImagesPath but into no folder.
            String parent = imageFile.getParent();
            if(parent!=null){
                int index = parent.lastIndexOf("/");
                // Only the last directory name is the key, so /a/Camera/x.jpg and /b/Camera/y.jpg
                // land in the same folder named Camera.
                String folderName = parent.substring(index+1);
                if(albums.size()!=0){
                    // A linear search over the folders, so each image costs time in proportion to
                    // the number of folders found so far.
                    for(int k=0;k<albums.size();k++){
                        String existingName = albums.get(k).getFolderName();
                        if(existingName.equals(folderName)){
                            albums.get(k).addImage(cursor.getString(column_index_data));
                            break;
                        }
                        else{
                            // Unknown folder: append it, the next pass of the loop adds the image to it
                            if(k==(albums.size()-1)){
                                if(!albums.get(k).getFolderName().equals(folderName)){
                                    ImageFolder newFolder = new ImageFolder();
                                    newFolder.setFolderName(folderName);
                                    albums.add(newFolder);
                                }
                            }
                        }
                    }
                }
                else{
                    ImageFolder newFolder = new ImageFolder();
                    newFolder.setFolderName(folderName);
                    newFolder.addImage(cursor.getString(column_index_data));
                    albums.add(newFolder);
                }
            }
        }
        // Both lists are created new in this call, so each scan hands over fresh objects.
        callback.onImagesLoaded(ImagesPath);
        callback.onFoldersLoaded(albums);
    }

    //callback
    public interface ScanCallback
    {
        public void onFoldersLoaded(ArrayList<ImageFolder> folders);

        public void onImagesLoaded(ArrayList<String> images);
    }
}
