/*
 * Follows a saved creation from the gallery grid into ShareActivity and back. Two PNGs and a text
 * file are written to the shared "Photo pix" folder, and CreationDisplayActivity with type 1 must
 * list only the PNGs. Tapping an item starts ShareActivity for a result with the index and path.
 * Deleting there removes that file, and passing ShareActivity's result back to the gallery must
 * drop that item from the grid.
 */
package com.velradex.photo.pix.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.velradex.photo.pix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationDisplayActivityTest {

    @Test
    public void listsSavedPngsOpensShareAtTheTappedOneAndDropsItOnDelete() throws Exception {
        File one = ShareActivityMainTest.savePng("collage_1.png", 40, 0xFFFF0000);
        File two = ShareActivityMainTest.savePng("collage_2.png", 40, 0xFF00FF00);
        // A non-image file in the same folder checks that the listing filters to images instead of
        // taking every file.
        FileWriter note = new FileWriter(new File(one.getParentFile(), "note.txt"));
        note.write("not an image");
        note.close();
        CreationDisplayActivity creations = Robolectric.buildActivity(CreationDisplayActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        GridView grid = (GridView) creations.findViewById(R.id.creation_grid);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(creations).getNextStartedActivityForResult();
        Intent open = started.intent;
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        // The extra key is spelled "postion", and both sides must use that exact spelling.
        assertEquals(1, open.getIntExtra("postion", -1));
        File tapped = new File(open.getStringExtra("share_path"));
        // The path passed on must be the adapter's item at the tapped position, whatever order the
        // files are listed in.
        assertEquals(grid.getAdapter().getItem(1), tapped);

        // ShareActivity shows the tapped image: deleting there removes that file.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShareActivityTest.rippleClick((RippleButton) share.findViewById(R.id.sh_delete));
        // Delete first asks for confirmation in a dialog, and only its yes button removes the
        // file.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(tapped.exists());
        // Grid order is not assumed, so the surviving file is chosen by comparing with the tapped
        // one.
        assertTrue((tapped.equals(one) ? two : one).exists());

        // Robolectric does not route results between activities by itself, so this hands
        // ShareActivity's result code and intent to the gallery as if it had returned.
        shadowOf(creations).receiveResult(open, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(tapped.equals(one) ? two : one, grid.getAdapter().getItem(0));
    }
}
