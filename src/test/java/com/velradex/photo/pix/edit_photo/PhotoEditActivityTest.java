package com.velradex.photo.pix.edit_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.photo_grid_maker.PhotoGridStickerActivity;
import com.velradex.photo.pix.utilities.BitmapFilters;
import com.velradex.photo.pix.utilities.ShareActivityMain;
import com.velradex.photo.pix.utilities.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    private PhotoEditActivity activity;

    /**
     * A 40x20 photo: red top-left quarter, the rest mid grey (100, 100, 100).
     */
    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 100, 100));
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("path", file.getPath());
        activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 80);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((TouchImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    @Test
    public void opensWithThePhotoAndTheEffectList() {
        assertEquals(40, shown().getWidth());
        assertEquals(Color.RED, shown().getPixel(0, 0));
        assertEquals(22, ((RecyclerView) activity.findViewById(R.id.colorEffectRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void rotateTurnsAndFlipsMirror() {
        click(R.id.orientation);
        click(R.id.left45);
        assertEquals(20, shown().getWidth());
        assertEquals(40, shown().getHeight());
        // Clockwise: the red top-left corner goes to the top-right.
        assertEquals(Color.RED, shown().getPixel(19, 0));
        click(R.id.flip_horizontal);
        assertEquals(Color.RED, shown().getPixel(0, 0));
        click(R.id.flip_vertical);
        assertEquals(Color.RED, shown().getPixel(0, 39));
        click(R.id.right45);
        assertEquals(40, shown().getWidth());
    }
}
