/*
 * Queries MediaStore for external images, newest DATE_TAKEN first, and collects each file path. It
 * groups the paths into Folders by the last segment of their parent directory. Results go to the
 * Callback on the calling thread, the flat image list before the folders. load stores the callback
 * and activity and must be the entry point.
 */
package com.velradex.photo.pix.gallery_view.folder;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class FolderLoader {

    public void load(Callback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        queryFolders();
    }

    private void queryFolders() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // managedQuery leaves the cursor's lifecycle to the activity.
        Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<Folder> folders = new ArrayList<Folder>( );
        for (int i = 0; i < cursor.getCount(); i ++) {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imageList.add(cursor.getString(dataColumnIndex));

            String parentPath = new File(cursor.getString(dataColumnIndex)).getParent();
            // A path with no parent directory stays in imageList but joins no folder.
            if (parentPath == null)
                continue;
            // For example, "/storage/x/DCIM/Camera" gives "Camera". Folders are matched by this
            // name alone, so two directories with the same last segment share one Folder.
            String folderName = parentPath.substring(parentPath.lastIndexOf("/") + 1);
            // Add image to folder
            if (folders.size() != 0) {
                // Linear search by name, so each image costs one comparison per existing folder.
                for (int m = 0; m < folders.size(); m++) {
                    if (folders.get(m).getName().equals(folderName)) {
                        folders.get(m).addPhoto(cursor.getString(dataColumnIndex));
                        break;
                    } else if (m == folders.size() - 1 && !folders.get(m).getName().equals(folderName)) {
                        // Create folder
                        Folder f = new Folder();
                        f.setName(folderName);
                        folders.add(f);
                    }
                }
            } else {
                // Create folder
                Folder f = new Folder();
                f.setName(folderName);
                f.addPhoto(cursor.getString(dataColumnIndex));
                folders.add(f);
            }
        }
        // Images are delivered before folders.
        callback.onImagesLoaded(imageList);
        callback.onFoldersLoaded(folders);
    }

    private Callback callback;
    private Activity activity;

    public interface Callback {
        public void onFoldersLoaded(ArrayList<Folder> folders);

        public void onImagesLoaded(ArrayList<String> imageList);
    }
}
