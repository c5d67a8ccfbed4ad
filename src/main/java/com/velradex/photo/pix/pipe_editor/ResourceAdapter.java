/*
 * Builds one recyleview row per entry of an int array of resource ids and binds each row's
 * ImageView to its entry. The listener is the Context given at construction, so creating the
 * adapter and handling its clicks are tied to one host object.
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
 * Shows drawable resource ids as images. Taps are reported by position to the activity
 * that created the adapter.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceHolder>
{
    private final ResourceClickListener listener;
    /**
     * Kept by reference; the item count is the array's length, which cannot change for that array.
     */
    private int resourceIds[];
    private final Context context;

    @Override
    public ResourceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createResourceHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ResourceHolder resourceHolder, int i) {
        bindResource(resourceHolder, i);
    }

    public ResourceAdapter(Context context, int resourceIds[])
    {
        this.context = context;
        this.resourceIds = resourceIds;
        // The context must implement ResourceClickListener, or this cast throws ClassCastException
        // when the adapter is built.
        this.listener = (ResourceClickListener) context;
    }

    public ResourceHolder createResourceHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.recyleview, parent, false);
        return new ResourceHolder(view);
    }

    public void bindResource(ResourceAdapter.ResourceHolder holder, final int position) {
        holder.imageView.setImageResource(resourceIds[position]);
        // Each bind replaces the previous click listener, so a recycled holder reports only its
        // newest position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the one passed to bindResource, so it stays correct only while the
                // array order matches what was bound.
                listener.onResourceClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return resourceIds.length;
    }

    class ResourceHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        ResourceHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.viewReference);
        }
    }

    public interface ResourceClickListener
    {
        void onResourceClick(int position);
    }
}
