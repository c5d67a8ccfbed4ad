/*
 * Shows a horizontal list of picker thumbnails drawn either from drawable resource ids or from a
 * list of bitmaps, using an item layout chosen by the editor tab. One item at a time is marked as
 * selected. Frames show the mark as a colour tint and sticker colours show it as a larger scale.
 * Taps are passed to the hosting Context, which is cast to the nested listener interface that
 * matches the tab, so the context must implement that interface or the cast throws
 * ClassCastException.
 */
package com.velradex.photo.pix.photo_grid_maker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.utilities.PixConfig.EditorTab;

import java.util.ArrayList;

public class PickerAdapter extends RecyclerView.Adapter {
    private int layoutRes;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 0, so the first item is drawn as selected until setSelectedPosition or a frame
     * click changes it.
     */
    private int selectedPosition = 0;
    /**
     * The ImageView that currently shows the selection mark. Clicks undo its mark directly rather
     * than rebinding the list.
     */
    private ImageView selectedView = null;
    /**
     * Set once by the chosen constructor; it decides which source bindView reads and which size
     * getItemCount reports.
     */
    private final boolean useBitmaps;
    private int[] resourceIds;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private EditorTab category;
    private int highlightColor;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((ItemHolder) holder, position);
    }

    public PickerAdapter(Context context, int[] ids, EditorTab category) {
        this.resourceIds = ids;
        useBitmaps = false;
        configure(context, category);
    }

    public PickerAdapter(Context context, ArrayList<Bitmap> bitmaps, EditorTab category) {
        this.bitmaps = bitmaps;
        useBitmaps = true;
        configure(context, category);
    }

    /**
     * Shared setup for both constructors. OVERLAYS and any other tab without its own case use
     * bg_view_item.
     */
    private void configure(Context context, EditorTab category) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.category = category;
        // The tint colour is resolved once here and reused by every bind.
        this.highlightColor = ContextCompat.getColor(context, R.color.clickColor);

        switch (category) {
            case BACKGROUND:
                layoutRes = R.layout.bg_view_item;
                break;
            case FRAMES:
                layoutRes = R.layout.frame_item;
                break;
            case STICKER_COLOR:
                layoutRes = R.layout.color_item;
                break;
            case EFFECTS:
                layoutRes = R.layout.effects_item;
                break;
            default:
                layoutRes = R.layout.bg_view_item;
        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(layoutRes, parent, false));
    }

    /**
     * Only stores the index and does not notify the adapter, so rows already on screen keep their
     * look until they are rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Loads the thumbnail for position from whichever source useBitmaps selects, then styles the
     * row as selected or not.
     */
    public void bindView(final ItemHolder holder, final int position) {
        if (useBitmaps)
            holder.image.setImageBitmap(bitmaps.get(position));
        else
            holder.image.setImageResource(resourceIds[position]);

        // For the selected row, FRAMES gets an SRC_ATOP tint and 0.85 scale, STICKER_COLOR gets
        // 1.1 scale, and every other tab gets the plain 0.85 scale.
        if (position == selectedPosition) {
            if (category == EditorTab.FRAMES)
                holder.image.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
            if (category == EditorTab.STICKER_COLOR) {
                holder.image.setScaleX(1.1f);
                holder.image.setScaleY(1.1f);
            } else {
                holder.image.setScaleX(.85f);
                holder.image.setScaleY(.85f);
            }
            selectedView = holder.image;
        } else {
            // Holders are recycled, so an unselected row must drop any tint or scale it kept from
            // an earlier position.
            holder.image.clearColorFilter();
            holder.image.setScaleX(.85f);
            holder.image.setScaleY(.85f);
        }
        // The listener captures this bind's position and holder, so each rebind replaces it with a
        // fresh one.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (category) {
                    case BACKGROUND:
                        ((BackgroundListener) context).pickBackground(position, holder.image);
                        break;
                    case FRAMES:
                        // Clears the tint on the previous frame before handing the new one to the
                        // listener. It then records position and view, so later binds mark this
                        // item.
                        if (selectedView != null) selectedView.clearColorFilter();
                        ((FrameListener) context).pickFrame(position, holder.image);
                        selectedPosition = position;
                        selectedView = holder.image;
                        break;
                    case STICKER_COLOR:
                        // Sticker colours swap the mark at once: the old view shrinks back to 0.85
                        // and the tapped one grows to 1.1. Only selectedView is updated here.
                        if (selectedView != null) {
                            selectedView.setScaleX(.85f);
                            selectedView.setScaleY(.85f);
                        }
                        holder.image.setScaleX(1.1f);
                        holder.image.setScaleY(1.1f);
                        selectedView = holder.image;
                        ((StickerColorListener) context).pickStickerColor(position, holder.image);
                        break;
                    // Effects and overlays change no selection state in the adapter.
                    case EFFECTS:
                        ((EffectListener) context).pickEffect(position, holder.image);
                        break;

                    case OVERLAYS:
                        ((OverlayListener) context).pickOverlay(position, holder.image);
                        break;

                    default:
                        ((BackgroundListener) context).pickBackground(position, holder.image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With resource ids this is the array length; with bitmaps it is the list size.
        return useBitmaps ? bitmaps.size() : resourceIds.length;
    }

    public interface FrameListener {
        void pickFrame(final int position, ImageView selectedView);
    }

    public interface StickerColorListener {
        void pickStickerColor(final int position, ImageView selectedView);
    }

    public interface EffectListener {
        void pickEffect(final int position, ImageView selectedView);
    }

    public interface OverlayListener {
        void pickOverlay(final int position, ImageView selectedView);
    }

    public interface BackgroundListener {
        void pickBackground(final int position, ImageView selectedView);
    }

    /**
     * Every layout picked in configure must contain an ImageView with id iv.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        ItemHolder(final View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
