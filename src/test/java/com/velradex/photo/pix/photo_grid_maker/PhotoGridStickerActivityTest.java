/*
 * Drives the sticker picker under Robolectric. It lays out the expandable list at a fixed size so
 * its rows exist as child views, then finds the row for the first child of group 2 and clicks one
 * sticker view inside it. The activity must then finish with RESULT_OK and an intent carrying the
 * group and sticker indices in the "group" and "stickerposition" extras.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.velradex.photo.pix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridStickerActivityTest {

    @Test
    public void tappedStickerEndsPickerWithGroupAndPosition() {
        PhotoGridStickerActivity activity = Robolectric.buildActivity(PhotoGridStickerActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandablelistview);
        // Without an explicit measure and layout, no rows are attached under Robolectric and
        // getChildAt below would return null. The tall exact height leaves room for the wanted row
        // to be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Group 2 (Birthday), sticker 7.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        // Flat positions count every visible group header and child row. Subtracting the first
        // visible position turns that into an index among the attached children.
        View child = list.getChildAt(flat - list.getFirstVisiblePosition());
        child.findViewById(R.id.sticker_7).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The -1 default makes a missing extra fail instead of matching a default of 0.
        assertEquals(2, result.getIntExtra("group", -1));
        assertEquals(7, result.getIntExtra("stickerposition", -1));
    }
}
