/*
 * Builds one row per font asset path, and each row's text is drawn in the font loaded from that
 * path. Tapping a row passes its index in the path array to the listener.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velradex.photo.pix.R;

/**
 * Lists the asset fonts, each row written in its own font. A tap reports the position in the path
 * array to the context, which must implement FontSelectListener.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    private final Context context;
    private final String[] fontPaths;
    private final FontSelectListener listener;

    public FontAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
        // The listener is the context itself, so a context that does not implement
        // FontSelectListener fails here with ClassCastException, not at the first tap.
        this.listener = (FontSelectListener) context;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(context).inflate(R.layout.font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, final int position) {
        // A new Typeface is loaded from the assets every time a row is bound, including when the
        // user scrolls back; each path must name an existing asset.
        holder.fontText.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        holder.fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time and indexes fontPaths.
                listener.onFontSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        FontHolder(View itemView) {
            super(itemView);
            fontText = itemView.findViewById(R.id.font_text);
        }
    }

    public interface FontSelectListener {
        void onFontSelected(int position);
    }
}
