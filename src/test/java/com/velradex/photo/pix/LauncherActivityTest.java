/*
 * Drives the launcher screen under Robolectric and checks where each button leads by reading the
 * intents it starts, without opening the target screens. Every test builds a fresh launcher,
 * either through open or through an ActivityController. open grants both storage permissions first
 * when asked to, and clickAndWait clicks a view, advances the main looper's clock and takes the
 * next started intent. getNextStartedActivity removes the intent it returns, so each click is
 * checked against exactly the intent that click caused. The permission test builds the launcher
 * without the grant and feeds in the permission answers by hand, denied before granted.
 */
package com.velradex.photo.pix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.velradex.photo.pix.exitpage.ExitActivity;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.utilities.CreationDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * The two permissions the launcher asks for before it opens the grid; the permission test
     * expects a request of exactly two entries.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private LauncherActivity open(boolean granted) {
        if (granted) {
            // The grant goes on the application shadow before the activity is built, so the
            // launcher's permission checks pass from the first click; with granted false nothing
            // is granted and the launcher has to ask.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private Intent clickAndWait(LauncherActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Advances the paused main looper by 300 ms of fake time, so work that the click posts
        // with a delay of up to 300 ms runs before the started intent is read; a plain idle would
        // leave delayed posts pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTitle() {
        LauncherActivity activity = open(true);
        assertEquals("Photo Pix", ((TextView) activity.findViewById(R.id.appname)).getText().toString());
    }

    @Test
    public void editorButtonsOpenTheGridWithTheirType() {
        LauncherActivity activity = open(true);
        // Each row is {view id, expected "type" extra, 1 if the "multiple" extra must be true};
        // only the grid button asks for multiple selection.
        int[][] cases = {{R.id.funny_photo, 1, 0}, {R.id.edit_photo, 2, 0}, {R.id.pip_maker, 3, 0}, {R.id.photo_grid, 5, 1}};
        for (int[] c : cases) {
            Intent intent = clickAndWait(activity, c[0]);
            assertEquals(GridActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[1], intent.getIntExtra("type", 0));
            assertEquals(c[2] == 1, intent.getBooleanExtra("multiple", false));
            // The default passed here is true, so this assertion holds only if the launcher
            // actually puts "isFromMain" as false.
            assertFalse(intent.getBooleanExtra("isFromMain", true));
        }
    }

    @Test
    public void creationsShareAndLinks() {
        LauncherActivity activity = open(true);
        Intent creations = clickAndWait(activity, R.id.creations);
        assertEquals(CreationDisplayActivity.class.getName(), creations.getComponent().getClassName());
        assertEquals(1, creations.getIntExtra("type", 0));

        Intent chooser = clickAndWait(activity, R.id.shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the subject and text are read from
        // that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Make funny photos, collages and picture-in-picture shots with Photo Pix: "
                + "https://play.google.com/store/apps/details?id=com.velradex.photo.pix",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent more = clickAndWait(activity, R.id.moreapps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more_apps), more.getDataString());
        Intent rate = clickAndWait(activity, R.id.rateus);
        assertEquals(activity.getString(R.string.app_url), rate.getDataString());
    }

    @Test
    public void withoutPermissionAsksThenOpensOnlyWhenGranted() {
        LauncherActivity activity = open(false);
        // Without the grant, the click starts an intent with no component, so no app screen opens
        // yet; the permission request recorded by the shadow is answered below.
        assertNull(clickAndWait(activity, R.id.photo_grid).getComponent());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request.requestedPermissions.length == 2);

        // The denial goes in first, with the same request code, and nothing may be started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A grant with the same request code must open the grid with the grid button's extras, so
        // the launcher has to remember which button asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("type", 0));
        assertTrue(intent.getBooleanExtra("multiple", false));
    }

    @Test
    public void backOpensExitPageWhoseResultClosesLauncher() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Back does not finish the launcher directly; it starts the exit page for a result.
        activity.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(40, exit.requestCode);

        // The exit page is built on its own and Robolectric does not route its result back, so
        // receiveResult hands RESULT_OK to the launcher with the intent that started the page, and
        // the launcher must finish on it.
        ExitActivity page = Robolectric.buildActivity(ExitActivity.class).setup().get();
        page.findViewById(R.id.exit_button).performClick();
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
