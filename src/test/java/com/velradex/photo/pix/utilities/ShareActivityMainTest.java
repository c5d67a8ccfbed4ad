/*
 * Tests ShareActivityMain, which previews the image named by the "share_path" extra and sends it
 * to other apps. savePng writes real PNGs into the "Photo pix" folder under external storage.
 * installApp registers fake packages with an activity and an intent filter in Robolectric's
 * package manager, so share intents can resolve to them. After each button press the test advances
 * the main looper one second and reads the next started intent, which is null when nothing was
 * launched. The second test covers a path that does not exist.
 */
package com.velradex.photo.pix.utilities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velradex.photo.pix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityMainTest {

    /**
     * Package-private so CreationDisplayActivityTest can put files in the same folder. The height
     * is always 20 and only the width varies, which lets a test tell images apart by width.
     */
    static File savePng(String name, int width, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Photo pix");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * type may be null for a filter that needs no MIME type, such as a launcher entry.
     */
    static void installApp(String packageName, String activity, String action, String category, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, activity);
        // The activity must be known to the package manager before a filter can be attached to it.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (type != null)
            filter.addDataType(type);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static Intent tap(ShareActivityMain activity, int id) {
        activity.findViewById(id).performClick();
        // Idling one second of simulated time also runs work posted with a delay of up to that
        // long, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes the intent it returns from the queue, so successive taps
        // each see only their own launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void previewsSavedFileAndEachButtonSendsIt() throws Exception {
        File file = savePng("collage_1.png", 30, 0xFFFF0000);
        String path = file.getAbsolutePath();
        // Only this one package is registered at first, so the facebook button's target is still
        // missing on the first tap.
        installApp("com.whatsapp", "com.whatsapp.ContactPicker", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        ShareActivityMain activity = Robolectric.buildActivity(ShareActivityMain.class,
                new Intent().putExtra("share_path", file.getAbsolutePath())).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The preview's bitmap is 30 px wide like the saved file, showing that the preview is the
        // file at share_path.
        assertEquals(30, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.gif)).getDrawable()).getBitmap().getWidth());
        assertEquals("Image is Saved", ShadowToast.getTextOfLatestToast());

        // Facebook not installed: a toast, nothing started.
        assertNull(tap(activity, R.id.facebook));
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        installApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        // This package gets only a launcher filter, not an image send filter.
        installApp("com.twitter.android", "com.twitter.android.StartActivity", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        installApp("com.instagram.android", "com.instagram.share.ShareHandler", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");

        Intent chooser = tap(activity, R.id.facebook);
        // The chooser wraps the real send intent in EXTRA_INTENT. That inner intent is limited to
        // one package and carries a URI whose path is the saved file.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        sent = tap(activity, R.id.whatsapp);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Twitter: the app is opened, then a chooser limited to it (the last started comes first).
        sent = tap(activity, R.id.twitter).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("com.twitter.android", shadow.getNextStartedActivity().getComponent().getPackageName());

        sent = tap(activity, R.id.instagram);
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        sent = tap(activity, R.id.mail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail chooser's inner intent uses the "plain/text" type while still attaching the
        // image.
        assertEquals("plain/text", sent.getType());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // More: the dialog grid lists the installed apps that take an image; a tap sends to that one.
        assertNull(tap(activity, R.id.more));
        MyGridView grid = (MyGridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int whatsapp = -1;
        // The target is found by package name instead of a fixed index, since grid order is not
        // assumed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("com.whatsapp".equals(((ShareTarget) grid.getAdapter().getItem(i)).getPackageName()))
                whatsapp = i;
        grid.performItemClick(null, whatsapp, 0);
        sent = shadow.getNextStartedActivity();
        // The tapped target is launched by its explicit component, the activity registered for it
        // by installApp.
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), sent.getComponent());
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void missingFileClosesWithoutSavedMessage() {
        ShareActivityMain activity = Robolectric.buildActivity(ShareActivityMain.class,
                new Intent().putExtra("share_path", "/nowhere/none.png")).setup().get();
        assertTrue(activity.isFinishing());
        // The file is missing, so setup must end with the activity finishing and exactly one
        // toast, the failure message, instead of "Image is Saved".
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("File not created successfully.Please try to create agian.", ShadowToast.getTextOfLatestToast());
    }
}
