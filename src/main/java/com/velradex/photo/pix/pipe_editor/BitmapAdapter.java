/*
 * Feeds a RecyclerView from a list of Bitmaps, inflating one recyleview row per item and binding
 * its ImageView to the bitmap at that position. The listener is taken from the Context, so the
 * adapter can only be built with a host that implements BitmapClickListener.
 */
package com.velradex.photo.pix.pipe_editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velradex.photo.pix.R;

import java.util.ArrayList;

/**
 * Shows a list of bitmaps. Taps are reported by position to the activity through
 * onBitmapClick.
 */
public class BitmapAdapter extends RecyclerView.Adapter<BitmapAdapter.BitmapHolder>
{
    private final BitmapClickListener listener;
    /**
     * The caller's list object itself is kept and getItemCount reads its size on each call, so
     * list changes show only after the adapter is notified.
     */
    private ArrayList<Bitmap> bitmaps;
    private final Context context;

    @Override
    public BitmapHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBitmapHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(BitmapHolder bitmapHolder, int i) {
        bindBitmap(bitmapHolder, i);
    }

    public BitmapAdapter(Context context, ArrayList<Bitmap>bitmaps)
    {
        this.context = context;
        this.bitmaps = bitmaps;
        // Throws ClassCastException here if the context does not implement BitmapClickListener.
        this.listener = (BitmapClickListener) context;
    }

    public BitmapHolder createBitmapHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row view itself.
        final View view = inflater.inflate(R.layout.recyleview, parent, false);
        return new BitmapHolder(view);
    }

    public void bindBitmap(BitmapHolder holder, final int position) {
        holder.imageView.setImageBitmap(bitmaps.get(position));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not the holder's current adapter
                // position.
                listener.onBitmapClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class BitmapHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        BitmapHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.viewReference);
        }
    }

    public interface BitmapClickListener
    {
        void onBitmapClick(int position);
    }
}
