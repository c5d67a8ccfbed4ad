/*
 * Backs an expandable list from three parallel inputs: titles orders the groups, children maps
 * each title to its list of sticker rows, and icons gives group g its drawable at index g. Counts
 * and items are always looked up through the title, so children needs a key for every title and
 * icons must be at least as long as titles. Both row methods reuse the recycled view the list
 * hands back and inflate a layout only when it is null. A child row wires its own click listeners,
 * so the result extras come from the group the row was last bound to.
 */
package com.velradex.photo.pix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.photo.pix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sticker picker list: each group row shows its title and icon, and its one child row shows the
 * group's eight stickers. A tap on sticker i of group g ends the picker with RESULT_OK and the
 * extras "group" = g and "stickerposition" = i.
 */
public class ExpandableImageAdapter extends BaseExpandableListAdapter {
    /**
     * The eight image views of a child row, in sticker order; getChildView reads one bitmap per
     * entry, so every row list must hold at least eight bitmaps or get throws.
     */
    private static final int[] STICKER_IDS = {R.id.sticker_0, R.id.sticker_1, R.id.sticker_2, R.id.sticker_3,
            R.id.sticker_4, R.id.sticker_5, R.id.sticker_6, R.id.sticker_7};
    private final Activity activity;
    private final List<String> titles;
    /**
     * Keyed by group title, not by position; every title in titles needs an entry here.
     */
    private final HashMap<String, List<ArrayList<Bitmap>>> children;
    /**
     * Drawable resource ids indexed by group position, parallel to titles.
     */
    private final Integer[] icons;

    public ExpandableImageAdapter(Activity activity, List<String> titles, HashMap<String, List<ArrayList<Bitmap>>> children, Integer[] icons) {
        this.activity = activity;
        this.titles = titles;
        this.children = children;
        this.icons = icons;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves position to title, then title to its row list; for example group 2 uses
        // children.get(titles.get(2)).
        return children.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so an id changes when titles are reordered; hasStableIds
        // returning false matches that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a new row is inflated; the title and icon are still rebound every time because a
        // recycled row may have shown another group.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.sticker_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_title)).setText(titles.get(groupPosition));
        ((ImageView) convertView.findViewById(R.id.group_icon)).setImageResource(icons[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.sticker_child, parent, false);
        }
        // Same lookup as getChild: the row list of group g, then row childPosition within it.
        ArrayList<Bitmap> stickers = children.get(titles.get(groupPosition)).get(childPosition);
        for (int i = 0; i < STICKER_IDS.length; i++) {
            ImageView sticker = convertView.findViewById(STICKER_IDS[i]);
            sticker.setImageBitmap(stickers.get(i));
            // The loop index is copied into a final local so each listener keeps its own sticker
            // number; the anonymous class cannot capture the changing i.
            final int position = i;
            // Setting a listener replaces the one from the row's previous binding, so a recycled
            // row never reports an old group.
            sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("group", groupPosition);
                    result.putExtra("stickerposition", position);
                    // Hands the result to the activity that started the picker, then closes; for
                    // example the fourth sticker of group 1 returns group = 1 and stickerposition
                    // = 3.
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
