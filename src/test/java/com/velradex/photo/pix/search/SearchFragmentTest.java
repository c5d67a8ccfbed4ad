/*
 * Tests the image-search tabs of GridActivity against a local ImageSearchServer that serves three
 * files from a temporary folder. setUp points both search-URL preferences at the server before any
 * activity is built. search() types the query, clicks the button and polls the grid, because the
 * answer arrives from another thread; waitForStart polls the same way for a started intent. With
 * type 1, a tapped result opens the funny-photo editor with the URL. With type 2, the editor
 * receives a local file holding the downloaded bytes.
 */
package com.velradex.photo.pix.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.instagram.InstagramFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ImageSearchServer server;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"cat1.png", "cat2.png", "dog.png"}) {
            // Each file's bytes are its own name, so a downloaded copy can be matched to exactly
            // one source file.
            Files.write(new File(folder.getRoot(), name).toPath(), name.getBytes("UTF-8"));
        }
        server = new ImageSearchServer(folder.getRoot());
        // commit() writes synchronously, so the addresses are stored before open() builds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("google_search_url", server.googleAddress())
                .putString("instagram_search_url", server.instagramAddress()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // ImageLoader is a process-wide singleton, and destroying it keeps one test's
        // configuration from leaking into the next.
        ImageLoader.getInstance().destroy();
    }

    private static GridActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra("type", type).putExtra("isFromMain", false).putExtra("multiple", false);
        GridActivity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Searches "cat" on the tab of the given class and waits for the answer. */
    private static GridView search(GridActivity activity, Class<?> tab) throws InterruptedException {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so a subclass of the tab would not be found.
            if (fragment.getClass() == tab) {
                ((EditText) fragment.getView().findViewById(R.id.search_query)).setText("cat");
                fragment.getView().findViewById(R.id.search_button).performClick();
                GridView grid = (GridView) fragment.getView().findViewById(R.id.search_grid);
                // Polls up to 100 rounds of 50 ms, about five seconds. Each round idles the main
                // looper so results posted back from the network thread reach the adapter. A grid
                // still empty after that is returned as it is and fails the count check.
                for (int i = 0; i < 100 && grid.getCount() == 0; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return grid;
            }
        }
        // Reached when no attached fragment has that class.
        throw new AssertionError(tab + " is not shown");
    }

    private static Intent waitForStart(GridActivity activity) throws InterruptedException {
        Intent started = null;
        // Uses the same five-second poll and returns null if nothing starts, which makes the
        // caller's next assertion throw.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void eachTabListsTheImagesFoundAndATapOpensTheEditor() throws Exception {
        GridActivity activity = open(1);
        for (Class<?> tab : new Class<?>[]{InstagramFragment.class, SearchFragment.class}) {
            GridView grid = search(activity, tab);
            // Two of the three served files match "cat", and item 1 is expected to be cat2.png.
            assertEquals(2, grid.getCount());
            assertEquals(server.address() + "/images/cat2.png", grid.getItemAtPosition(1));
            // With type 1 the editor starts at once on the click, so no polling is needed, unlike
            // the type 2 case below.
            grid.performItemClick(null, 1, 1);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.velradex.photo.pix.funny_photo.FunnyMainActivity", started.getComponent().getClassName());
            assertEquals(server.address() + "/images/cat2.png", started.getStringExtra("path"));
            assertTrue(started.getBooleanExtra("isfromNet", false));
        }

        activity = open(2);
        search(activity, SearchFragment.class).performItemClick(null, 0, 0);
        // Under type 2 the start comes only after the image has been fetched, so it is awaited by
        // polling.
        Intent started = waitForStart(activity);
        assertEquals("com.velradex.photo.pix.edit_photo.PhotoEditActivity", started.getComponent().getClassName());
        // The file content equals the bytes "cat1.png", proving position 0 was downloaded from
        // cat1.png.
        assertArrayEquals("cat1.png".getBytes("UTF-8"), Files.readAllBytes(new File(started.getStringExtra("path")).toPath()));
    }
}
