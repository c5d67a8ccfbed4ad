/*
 * Feeds a RecyclerView from an int array of drawable resource ids, one recyleview row per entry,
 * each row showing its resource in its ImageView. The row count is the array length, and the array
 * passed in is the same one read on every bind.
 */
package com.velradex.photo.pix.pipe_editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velradex.photo.pix.R;

/**
 * Shows drawable resource ids as images. Taps go to the activity through onItemClick,
 * unlike onResourceClick in ResourceAdapter.
 */
public class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.DrawableHolder>
{
    private final DrawableClickListener listener;
    private int resourceIds[];
    private final Context context;

    @Override
    public DrawableHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDrawableHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(DrawableHolder drawableHolder, int i) {
        bindResource(drawableHolder, i);
    }

    public DrawableAdapter(Context context, int resourceIds[])
    {
        this.context = context;
        this.resourceIds = resourceIds;
        // Casting here makes construction fail with ClassCastException unless the context
        // implements DrawableClickListener.
        this.listener = (DrawableClickListener) context;
    }

    public DrawableHolder createDrawableHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.recyleview, parent, false);
        return new DrawableHolder(view);
    }

    public void bindResource(DrawableHolder holder, final int position) {
        holder.imageView.setImageResource(resourceIds[position]);
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter from bind time; if items move without a rebind,
                // the old index is reported.
                listener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return resourceIds.length;
    }

    class DrawableHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        DrawableHolder(View itemView)
        {
            super(itemView);
            // The row layout must contain an ImageView with id viewReference, or imageView is
            // null.
            imageView = (ImageView) itemView.findViewById(R.id.viewReference);
        }
    }

    public interface DrawableClickListener
    {
        void onItemClick(int position);
    }
}
