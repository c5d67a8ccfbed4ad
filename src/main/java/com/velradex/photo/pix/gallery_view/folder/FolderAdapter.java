/*
 * Feeds a list with one row per Folder, showing the folder's first photo through Universal Image
 * Loader, its name, and its photo count. Rows are recycled: the ViewHolder is stored under the
 * R.string.Tag_View key, while the plain tag and the folder layout's tag hold the row position.
 */
package com.velradex.photo.pix.gallery_view.folder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velradex.photo.pix.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    private ArrayList<Folder> folders;
    private Activity activity;

    public FolderAdapter(Activity activity, ArrayList<Folder> folders) {
        this.folders = folders;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.cell_gallery_list, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled view carries the holder stored by an earlier call.
            holder = (ViewHolder) convertView.getTag(R.string.Tag_View);
        }
        // The keyed tag keeps the holder apart from the plain tag set next, which holds the
        // position.
        convertView.setTag(R.string.Tag_View, holder);
        convertView.setTag(position);
        ImageLoader.getInstance().displayImage("file://" + folders.get(position).getPhotos().get(0).getPath(), holder.photo);
        holder.name.setText(folders.get(position).getName());
        // For example, 12 photos shows "(12)".
        holder.imageCount.setText("(" + folders.get(position).getPhotos().size() + ")");
        holder.layFolder.setTag(position);
        return convertView;
    }

    class ViewHolder {

        LinearLayout layFolder;
        ImageView photo;
        TextView imageCount;
        TextView name;

        public ViewHolder(View v) {
            layFolder = (LinearLayout) v.findViewById(R.id.layImageFolder);
            photo = (ImageView) v.findViewById(R.id.imgGalleryFolderPhoto);
            imageCount = (TextView) v.findViewById(R.id.txtFolderImages);
            name = (TextView) v.findViewById(R.id.txtFolderName);
        }
    }

}
