/*
 * Edits one photo: decodes the image at the path in the launching intent, shows it in a zoomable
 * view, and offers orientation, skew, brightness, contrast, saturation, hue, color-effect and
 * frame tools, a background behind the photo, picture stickers and styled text stickers, then
 * captures the composed layout to a PNG and opens a share screen. Pixel tools change currentBitmap
 * as a preview; saveCurrent commits it to savedBitmap and revertToSaved discards it, while frames
 * are held apart and composed only for display. currentPage names the open panel, and tool buttons
 * and back presses switch on it to close one panel before opening another.
 */
package com.velradex.photo.pix.edit_photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.R.anim;
import com.velradex.photo.pix.R.color;
import com.velradex.photo.pix.R.drawable;
import com.velradex.photo.pix.R.id;
import com.velradex.photo.pix.R.layout;
import com.velradex.photo.pix.R.mipmap;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.edit_photo.callback.BitmapCallback;
import com.velradex.photo.pix.edit_photo.filter.BitmapTransform;
import com.velradex.photo.pix.edit_photo.filter.BrightnessFilter;
import com.velradex.photo.pix.edit_photo.filter.ContrastFilter;
import com.velradex.photo.pix.edit_photo.filter.HueFilter;
import com.velradex.photo.pix.edit_photo.filter.ImageFilter;
import com.velradex.photo.pix.edit_photo.filter.SaturationFilter;
import com.velradex.photo.pix.edit_photo.reflection.ReflectionTransform;
import com.velradex.photo.pix.photo_grid_maker.MetaballDialog;
import com.velradex.photo.pix.photo_grid_maker.PhotoGridStickerActivity;
import com.velradex.photo.pix.pipe_editor.BitmapAdapter;
import com.velradex.photo.pix.pipe_editor.DrawableAdapter;
import com.velradex.photo.pix.pipe_editor.ResourceAdapter;
import com.velradex.photo.pix.utilities.BitmapFilters;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.ColorPickerSeekBar;
import com.velradex.photo.pix.utilities.FontAdapter;
import com.velradex.photo.pix.utilities.PixConfig;
import com.velradex.photo.pix.utilities.ShareActivityMain;
import com.velradex.photo.pix.utilities.StyledTextView;
import com.velradex.photo.pix.utilities.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoEditActivity extends AppCompatActivity implements DrawableAdapter.DrawableClickListener, ResourceAdapter.ResourceClickListener, BitmapAdapter.BitmapClickListener, ClassicView.KeyBackListener, FontAdapter.FontSelectListener {

    /**
     * The working preview of the photo. Being static, it is one value shared by every instance of
     * this class, and onDestroy recycles it and sets it to null. Filters, rotations, flips, skews
     * and filterListener replace it, and saveCurrent copies it into savedBitmap. It never holds a
     * frame: when a frame is shown, the composite goes to blendedBitmap and this field keeps the
     * bare photo, so later tools never work on pixels that include the frame.
     */
    public static Bitmap currentBitmap;
    public ArrayList<Bitmap> redoBitmaps;
    public ArrayList<Bitmap> undoBitmaps;
    ImageButton backgroundsButton;
    ImageButton backUpLayoutSaveButton;
    Typeface selectedTypeface;
    ImageButton colorEffectsButton;
    private BitmapAdapter colorEffectAdapter;
    /**
     * borderColor is the outline color: it goes to the stroke paint when the text sticker is drawn,
     * while textFillColor is the fill. A value of 0 means unset, and initTextControls replaces it
     * with opaque black.
     */
    int borderColor = 0;
    /**
     * Shadow color of the text as an ARGB int, passed to the shadow layer of the fill paint when
     * the sticker is drawn. As with borderColor, 0 means unset and initTextControls replaces it
     * with gray. openTextDialog sets it back to gray on every opening, the shadow button sets it
     * to the gray color resource, and the shadow picker changes it only while the shadow sub-panel
     * is open.
     */
    int shadowColor = 0;
    ImageButton textEditButton;
    ImageButton textTypeButton;
    ImageButton textBorderButton;
    ImageButton textColorButton;
    ImageButton textShadowButton;
    ImageButton textOpacityButton;
    ImageButton framesButton;
    ImageButton stickersButton;
    ImageButton saturationButton;
    ImageButton reflectionButton;
    LinearLayout textBorderLayout;
    LinearLayout textShadowLayout;
    LinearLayout textOpacityLayout;
    LinearLayout textColorLayout;
    LinearLayout fontLayout;
    ImageButton orientationButton;
    ImageButton left45Button;
    ImageButton leftButton;
    ImageButton right45Button;
    ImageButton topButton;
    ImageButton bottomButton;
    ImageButton hueButton;
    ImageButton brightCancelButton;
    ImageButton contrastCancelButton;
    ImageButton saturationCancelButton;
    ImageButton hueCancelButton;
    ImageButton reflectionCancelButton;
    /**
     * Shared busy indicator. applyFilter, PrepareImageTask and the save task show it in
     * onPreExecute and dismiss it in onPostExecute, and onPause dismisses it if it is still
     * showing when the screen leaves the foreground.
     */
    private MetaballDialog progressDialog;
    ImageButton brightnessButton;
    ImageButton contrastButton;
    ColorPickerSeekBar textShadowColorPicker;
    ColorPickerSeekBar textBorderColorPicker;
    private RelativeLayout orientationLayout;
    private RelativeLayout reflectionLayout;
    ImageButton textButton;
    private LinearLayout colorEffectsLayout;
    private LinearLayout frameEffectsLayout;
    private LinearLayout backgroundsEffectsLayout;
    private LinearLayout contrastLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout hueLayout;
    private LinearLayout saturationLayout;
    private RelativeLayout backUpLayout;
    /**
     * Displays either currentBitmap or, when a frame is shown, blendedBitmap. PrepareImageTask
     * attaches touchHelper to it once its background step has finished.
     */
    private TouchImageView photoView;
    /**
     * The decoded photo. It is the source for the square crop and for the effect thumbnails, and
     * no tool changes this field after onCreate.
     */
    private Bitmap originalBitmap;
    private Bitmap previousBitmap;
    /**
     * Receives the same rotations and flips that editClickListener applies to currentBitmap,
     * starting from the decoded photo. Skews do not touch it.
     */
    private Bitmap previousBitmap2;
    /**
     * The committed image that cancel and back return to. The brightness, contrast, saturation,
     * hue and color-effect buttons set it to currentBitmap when their panel opens, and applyFilter
     * reads it as the filter source, so choosing one color effect after another replaces the
     * preview instead of applying both.
     */
    private Bitmap savedBitmap;
    private Animation slideInAnim;
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private Animation slideOutAnim;
    /**
     * Built over saveLayout in onCreate and handed to photoView only in
     * PrepareImageTask.onPostExecute, so touch handling on the photo starts after the preparation
     * task finishes.
     */
    private TouchHelper touchHelper;
    private DiscreteSeekBar brightnessSeekBar;
    private DiscreteSeekBar saturationSeekBar;
    private DiscreteSeekBar contrastSeekBar;
    private DiscreteSeekBar hueSeekBar;
    private RelativeLayout saveLayout;
    private Dialog textDialog;
    private ClassicView textView;
    private DiscreteSeekBar borderWidthSeekBar;
    private DiscreteSeekBar textShadowSeekBar;
    private DiscreteSeekBar textOpacitySeekBar;
    private Button textYesButton;
    private Button textNoButton;
    private ColorPickerSeekBar textColorPicker;
    /**
     * Center square crop of the decoded photo, made by computeSquareCrop; PrepareImageTask copies
     * the reference into croppedBitmap.
     */
    private Bitmap squareBitmap;
    private Bitmap croppedBitmap;
    private RelativeLayout finalCaptureLayout;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * The sticker currently in edit mode, or null before any sticker is added. setActiveSticker
     * moves edit mode from the old sticker to the new one, and captureView turns edit mode off
     * before drawing the layout.
     */
    private StickerView activeSticker;
    /**
     * True while a background chosen from the background list is showing behind the photo;
     * position 0 of that list clears it.
     */
    private boolean borderVisible;
    /**
     * Set to true by the first frame preview. No code in this class sets it back to false, so
     * after that saveCurrent and revertToSaved compose whichever frame field is non-null and fall
     * back to the bare bitmap when it is null.
     */
    private boolean frameApplied;
    /**
     * frameImage is the committed frame and pendingFrame the one being previewed.
     * saveCurrent copies pending to committed, and revertToSaved copies committed back to pending.
     */
    private Bitmap frameImage;
    /**
     * The most recent photo-plus-frame composite, rebuilt from scratch by overlayBitmaps on every
     * preview, commit or revert that involves a frame. Only photoView reads it.
     */
    private Bitmap blendedBitmap;
    private Bitmap pendingFrame;
    private RelativeLayout borderLayout;
    /**
     * Last outline width picked on the border slider, as progress divided by 10. Reopening the
     * border sub-panel uses it again, or 1 when it is 0.
     */
    private int borderSize;
    /**
     * Snapshot of currentBitmap taken when the reflection panel opens. The four skew buttons
     * always start from this snapshot, so one skew replaces another instead of adding to it.
     */
    private Bitmap rotationSource;
    /**
     * Stroke width of the text outline on the sticker canvas, set to 1 by openTextDialog and
     * changed by the border slider and border button.
     */
    private int borderWidth = 1;
    /**
     * Horizontal and vertical displacement of the text shadow. The shadow slider maps progress 0
     * to 100 onto 0 to 20, and the shadow button sets it to 10.
     */
    private int shadowOffset = 0;
    /**
     * Text opacity between 0 and 1. openTextDialog sets 1.0, while the opacity slider caps it at
     * 0.99; the yes button turns it into an alpha mask for the sticker bitmap.
     */
    private float textOpacity = 1.0f;
    /**
     * Fill color of the text as an ARGB int.
     */
    private int textFillColor = Color.WHITE;
    /**
     * These four id arrays are used in pairs by list position. backgroundIds fills the background
     * list, and borderIds gives the drawable for the same position. frameIds fills the frame list,
     * and frameImageIds gives the bitmap composed for the same position. Each pair must keep
     * the same length and order, with index 0 as the cancel entry.
     */
    private int[] backgroundIds = {mipmap.cancle_main, drawable.bg_icon1, drawable.bg_icon2, drawable.bg_icon3, drawable.bg_icon4, drawable.bg_icon5, drawable.bg_icon6, drawable.bg_icon7, drawable.bg_icon8, drawable.bg_icon9, drawable.bg_icon10, drawable.bg_icon11, drawable.bg_icon12, drawable.bg_icon14, drawable.bg_icon15, drawable.bg_icon16, drawable.bg_icon18, drawable.bg_icon19, drawable.bg_icon20, drawable.bg_icon22, drawable.bg_icon23, drawable.bg_icon25, drawable.bg_icon26, drawable.bg_icon27, drawable.bg_icon29, drawable.bg_icon30};
    private int[] borderIds = {mipmap.cancle_main, drawable.bg_1, drawable.bg_2, drawable.bg_3, drawable.bg_4, drawable.bg_5, drawable.bg_6, drawable.bg_7, drawable.bg_8, drawable.bg_9, drawable.bg_10, drawable.bg_11, drawable.bg_12, drawable.bg_14, drawable.bg_15, drawable.bg_16, drawable.bg_18, drawable.bg_19, drawable.bg_20, drawable.bg_22, drawable.bg_23, drawable.bg_25, drawable.bg_26, drawable.bg_27, drawable.bg_29, drawable.bg_30};
    private int[] frameIds = {mipmap.cancle_main, drawable.overlay_icon1, drawable.overlay_icon2, drawable.overlay_icon3, drawable.overlay_icon4, drawable.overlay_icon5, drawable.overlay_icon6, drawable.overlay_icon7, drawable.overlay_icon8, drawable.overlay_icon9, drawable.overlay_icon10, drawable.overlay_icon11, drawable.overlay_icon12, drawable.overlay_icon13, drawable.overlay_icon14, drawable.overlay_icon15, drawable.overlay_icon16, drawable.overlay_icon17, drawable.overlay_icon18, drawable.overlay_icon19, drawable.overlay_icon20, drawable.overlay_icon21, drawable.overlay_icon22, drawable.overlay_icon23, drawable.overlay_icon24, drawable.overlay_icon25, drawable.overlay_icon26, drawable.overlay_icon27, drawable.overlay_icon28, drawable.overlay_icon29, drawable.overlay_icon30};
    private int[] frameImageIds = {drawable.trans_border1, drawable.image1, drawable.image2, drawable.image3, drawable.image4, drawable.image5, drawable.image6, drawable.image7, drawable.image8, drawable.image9, drawable.image10, drawable.image11, drawable.image12, drawable.image13, drawable.image14, drawable.image15, drawable.image16, drawable.image17, drawable.image18, drawable.image19, drawable.image20, drawable.image21, drawable.image22, drawable.image23, drawable.image24, drawable.image25, drawable.image26, drawable.image27, drawable.image28, drawable.image29, drawable.image30};
    /**
     * The ten sticker groups below are chosen by the group extra returned from the sticker picker,
     * in the order animal 0 through tattoo 9, and each holds eight drawables indexed by the
     * stickerposition extra.
     */
    private int[] animalIds = {drawable.animal_1, drawable.animal_2, drawable.animal_3, drawable.animal_4, drawable.animal_5, drawable.animal_6, drawable.animal_7, drawable.animal_8};
    private int[] birdIds = {drawable.bird_1, drawable.bird_2, drawable.bird_3, drawable.bird_4, drawable.bird_5, drawable.bird_6, drawable.bird_7, drawable.bird_8};
    private int[] birthdayIds = {drawable.birthday_1, drawable.birthday_2, drawable.birthday_3, drawable.birthday_4, drawable.birthday_5, drawable.birthday_6, drawable.birthday_7, drawable.birthday_8};
    private Integer[] flowerIds = {drawable.flower_1, drawable.flower_2, drawable.flower_3, drawable.flower_4, drawable.flower_5, drawable.flower_6, drawable.flower_7, drawable.flower_8};
    private Integer[] friendIds = {drawable.friend_1, drawable.friend_2, drawable.friend_3, drawable.friend_4, drawable.friend_5, drawable.friend_6, drawable.friend_7, drawable.friend_8};
    private Integer[] fruitIds = {drawable.fruit_1, drawable.fruit_2, drawable.fruit_3, drawable.fruit_4, drawable.fruit_5, drawable.fruit_6, drawable.fruit_7, drawable.fruit_8};
    private Integer[] ghostIds = {drawable.ghost_1, drawable.ghost_2, drawable.ghost_3, drawable.ghost_4, drawable.ghost_5, drawable.ghost_6, drawable.ghost_7, drawable.ghost_8};
    int[] loveIds = {drawable.love_1, drawable.love_2, drawable.love_3, drawable.love_4, drawable.love_5, drawable.love_6, drawable.love_7, drawable.love_8};
    int[] smileyIds = {drawable.smiley_1, drawable.smiley_2, drawable.smiley_3, drawable.smiley_4, drawable.smiley_5, drawable.smiley_6, drawable.smiley_7, drawable.smiley_8};
    int[] tattooIds = {drawable.tatoo_1, drawable.tatoo_2, drawable.tatoo_3, drawable.tatoo_4, drawable.tatoo_5, drawable.tatoo_6, drawable.tatoo_7, drawable.tatoo_8};
    /**
     * Asset paths of the text fonts. FontAdapter receives this same array, so the position passed
     * to onFontSelected indexes it directly.
     */
    private String[] fontPaths = {"fonts/Adler.ttf", "fonts/BLKCHCRY.TTF", "fonts/earwig factory rg.ttf", "fonts/good times rg.ttf", "fonts/HOMOARAK.TTF", "fonts/MetalMacabre.ttf", "fonts/njnaruto.ttf", "fonts/Precious.ttf", "fonts/Quikhand.ttf", "fonts/SCRIPALT.ttf", "fonts/SCRIPTIN.ttf", "fonts/sofachrome rg.ttf", "fonts/sofachrome rg it.ttf", "fonts/still time.ttf"};
    /**
     * Which tool panel or text sub-panel is open. It starts on homePage, and each button handler
     * decides from it which panel to close and whether to commit the preview.
     */
    public EditPage currentPage = EditPage.homePage;
    /**
     * Result callback handed to the brightness, contrast, saturation and hue filters. Each result
     * replaces currentBitmap and is shown at once, but savedBitmap is left alone, so cancel or
     * back can still restore the image from before the panel opened.
     */
    private BitmapCallback filterListener = new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            currentBitmap = bitmap;
            photoView.setImageBitmap(currentBitmap);
        }
    };
    /**
     * Thumbnails for the color-effect list. Index 0 is the cancel icon and index k holds the
     * preview made with filter k + 1, the same offset that onBitmapClick uses.
     */
    private ArrayList<Bitmap> effectBitmaps = new ArrayList<>();

    /**
     * Throws away the preview and shows the last committed state again. savedBitmap is the
     * committed image and frameImage is the committed frame. When a frame has been committed
     * the two are composed again; otherwise the bare bitmap is shown. pendingFrame is reset
     * to frameImage, so a frame that was previewed but not committed does not carry over into
     * the next saveCurrent.
     */
    private void revertToSaved() {
        currentBitmap = savedBitmap;
        if (frameApplied) {
            if (frameImage != null) {
                blendedBitmap = overlayBitmaps(frameImage, currentBitmap);
                photoView.setImageBitmap(blendedBitmap);
            } else {
                photoView.setImageBitmap(currentBitmap);
            }
        } else {
            photoView.setImageBitmap(currentBitmap);
        }
        pendingFrame = frameImage;
    }

    /**
     * Commits the preview. A frame waiting in pendingFrame becomes frameImage and is
     * composed over currentBitmap for display, and currentBitmap becomes savedBitmap. Every pixel
     * tool relies on this pair: savedBitmap is what cancel and back return to, and currentBitmap
     * is what the tools change.
     */
    private void saveCurrent() {
        if (frameApplied) {
            if (pendingFrame != null) {
                blendedBitmap = overlayBitmaps(pendingFrame, currentBitmap);
                photoView.setImageBitmap(blendedBitmap);
                frameImage = pendingFrame;
            } else {
                photoView.setImageBitmap(currentBitmap);
            }
        } else {
            photoView.setImageBitmap(currentBitmap);
        }
        savedBitmap = currentBitmap;
    }

    @Override
    public void onFontSelected(int position) {
        if (!(textView == null || textView.text == null)) {
            selectedTypeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);
            refreshTextView();
        }
    }

    @Override
    public void onBitmapClick(int position) {
        if (position == 0) {
            colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
            revertToSaved();
            colorEffectsLayout.startAnimation(slideOutAnim);
            colorEffectsLayout.setVisibility(4);
            backUpLayout.startAnimation(slideDownAnim);
            backUpLayout.setVisibility(0);
            currentPage = EditPage.homePage;
            return;
        }
        applyFilter(position + 1);
    }

    /**
     * Runs one BitmapFilters filter in the background while the progress dialog is up. Its source
     * is savedBitmap rather than currentBitmap, so picking effect 5 after effect 3 gives effect 5
     * alone. The result is only a preview in currentBitmap until saveCurrent commits it when the
     * panel closes.
     */
    private void applyFilter(final int filterIndex) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            @SuppressLint("InflateParams")
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(String... strings) {
                return BitmapFilters.applyFilter(filterIndex, savedBitmap);
            }

            @Override
            protected void onPostExecute(Bitmap filteredBitmap) {
                currentBitmap = filteredBitmap;
                photoView.setImageBitmap(currentBitmap);
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Handles taps in the frame list built from frameIds. The frame is composed over
     * currentBitmap, so a frame chosen while a filter preview is showing appears over the filtered
     * image.
     */
    @Override
    public void onItemClick(int position) {
        // Position 0 is the cancel entry. revertToSaved also drops the previewed frame, because it
        // resets pendingFrame.
        if (position == 0) {
            framesButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
            revertToSaved();
            frameEffectsLayout.startAnimation(slideOutAnim);
            frameEffectsLayout.setVisibility(4);
            backUpLayout.startAnimation(slideDownAnim);
            backUpLayout.setVisibility(0);
            currentPage = EditPage.homePage;
            return;
        }
        // position indexes frameImageIds, which is kept in the same order and length as
        // frameIds (31 entries each) shown in this list. Entry 0 is never read here, because
        // position 0 returned above. The frame is only a preview: it stays in pendingFrame
        // until saveCurrent commits it, and revertToSaved drops it.
        pendingFrame = BitmapFactory.decodeResource(getResources(), frameImageIds[position], null);
        blendedBitmap = overlayBitmaps(pendingFrame, currentBitmap);
        photoView.setImageBitmap(blendedBitmap);
        frameApplied = true;
    }

    /**
     * Handles taps in the background list. Position 0 hides borderLayout and returns home; any
     * other position sets the borderIds drawable at that position as the background of
     * borderLayout, paired with the icon at the same position in backgroundIds, for example bg_3
     * for the icon bg_icon3. Neither savedBitmap nor currentBitmap changes, because the background
     * is a separate view.
     */
    @Override
    public void onResourceClick(int position) {
        if (position == 0) {
            backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
            borderLayout.setVisibility(4);
            if (borderVisible) {
                borderVisible = false;
            }
            backgroundsEffectsLayout.startAnimation(slideOutAnim);
            backgroundsEffectsLayout.setVisibility(4);
            backUpLayout.startAnimation(slideDownAnim);
            backUpLayout.setVisibility(0);
            currentPage = EditPage.homePage;
            return;
        }
        borderLayout.setVisibility(0);
        borderVisible = true;
        borderLayout.setBackgroundResource(borderIds[position]);
    }

    /**
     * Each filter already holds its bitmap, seek bar and callback from its constructor; apply
     * starts it, and its results come back through the callback it was given.
     */
    private void runFilter(ImageFilter filter) {
        filter.apply();
    }

    /**
     * Builds the screen in a fixed order: the layout and views, the decode of the photo with an
     * early exit when it fails, the effect, frame and background lists, the tool button listeners,
     * and finally the text dialog and its controls. The tool listeners refer to textDialog, but
     * they only read it when clicked, after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.picedit);

        progressDialog = new MetaballDialog(this);

        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();

        // Stores the display size in the static fields of PixConfig.
        PixConfig.screenWidth = displaymetrics.widthPixels;
        PixConfig.screenHeight = displaymetrics.heightPixels;

        brightCancelButton = (ImageButton) findViewById(id.bright_cancle);
        contrastCancelButton = (ImageButton) findViewById(id.contrast_cancle);
        saturationCancelButton = (ImageButton) findViewById(id.saturation_cancle);
        hueCancelButton = (ImageButton) findViewById(id.hue_cancle);
        reflectionCancelButton = (ImageButton) findViewById(id.reflection_cancle);

        // All five cancel buttons share editClickListener, which tells them apart by view id.
        brightCancelButton.setOnClickListener(editClickListener);
        saturationCancelButton.setOnClickListener(editClickListener);
        contrastCancelButton.setOnClickListener(editClickListener);
        hueCancelButton.setOnClickListener(editClickListener);
        reflectionCancelButton.setOnClickListener(editClickListener);

        orientationButton = (ImageButton) findViewById(id.orientation);
        left45Button = (ImageButton) findViewById(id.left45);
        right45Button = (ImageButton) findViewById(id.right45);
        flipHorizontalButton = (ImageButton) findViewById(id.flip_horizontal);
        flipVerticalButton = (ImageButton) findViewById(id.flip_vertical);

        left45Button.setOnClickListener(editClickListener);
        left45Button.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        right45Button.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        right45Button.setOnClickListener(editClickListener);
        flipHorizontalButton.setOnClickListener(editClickListener);
        flipVerticalButton.setOnClickListener(editClickListener);
        orientationLayout = (RelativeLayout) findViewById(id.orientationRelative);
        photoView = (TouchImageView) findViewById(id.photo_view);
        brightnessButton = (ImageButton) findViewById(id.brightness);
        brightnessLayout = (LinearLayout) findViewById(id.layoutForBrightness);
        brightnessSeekBar = (DiscreteSeekBar) findViewById(id.brightnessSeekBar);
        saturationButton = (ImageButton) findViewById(id.saturation);
        saturationLayout = (LinearLayout) findViewById(id.layoutForsaturation);
        saturationSeekBar = (DiscreteSeekBar) findViewById(id.saturationSeekBar);
        contrastButton = (ImageButton) findViewById(id.contrast);
        contrastLayout = (LinearLayout) findViewById(id.contrastRelative);
        contrastSeekBar = (DiscreteSeekBar) findViewById(id.contrastSeekBarRadius);
        hueButton = (ImageButton) findViewById(id.hue);
        hueLayout = (LinearLayout) findViewById(id.hueRelative);
        hueSeekBar = (DiscreteSeekBar) findViewById(id.hueSeekBarRadius);
        stickersButton = (ImageButton) findViewById(id.stickers);
        reflectionButton = (ImageButton) findViewById(id.reflection);
        reflectionLayout = (RelativeLayout) findViewById(id.reflectionlayout);
        leftButton = (ImageButton) findViewById(id.left);
        rightButton = (ImageButton) findViewById(id.right);
        topButton = (ImageButton) findViewById(id.top);
        bottomButton = (ImageButton) findViewById(id.bottom);
        leftButton.setOnClickListener(editClickListener);
        rightButton.setOnClickListener(editClickListener);
        topButton.setOnClickListener(editClickListener);
        bottomButton.setOnClickListener(editClickListener);
        backgroundsButton = (ImageButton) findViewById(id.backgrounds);
        backgroundsEffectsLayout = (LinearLayout) findViewById(id.backgroundsEffectsLayout);
        finalCaptureLayout = (RelativeLayout) findViewById(R.id.relative_final_capture);
        framesButton = (ImageButton) findViewById(id.frames);
        frameEffectsLayout = (LinearLayout) findViewById(id.frameEffectsLayout);
        colorEffectsButton = (ImageButton) findViewById(id.colorEffects);
        colorEffectsLayout = (LinearLayout) findViewById(id.colorEffectsLayout);
        textButton = (ImageButton) findViewById(id.text_button);
        backUpLayout = (RelativeLayout) findViewById(id.backUpLayout);
        backUpLayoutSaveButton = (ImageButton) findViewById(id.backUpLayoutSave);
        slideDownAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), anim.done_layout_down);
        slideUpAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), anim.done_layout_up);
        slideInAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), anim.slide_left_out);
        // This single instance is passed to every sticker added
        // to saveLayout.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        borderLayout = (RelativeLayout) findViewById(R.id.relative_bg);
        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        // decodeFile returns null for a file that is absent or cannot be decoded. The editor then
        // closes, because the later steps of onCreate need a non-null result.
        originalBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        saveLayout = (RelativeLayout) findViewById(R.id.relative_save);
        touchHelper = new TouchHelper(this, saveLayout);
        // All four references start as the same decoded bitmap, so right after loading, commit and
        // cancel have nothing to change.
        previousBitmap = originalBitmap;
        previousBitmap2 = originalBitmap;
        currentBitmap = originalBitmap;
        savedBitmap = originalBitmap;
        if (originalBitmap == null) {
            Toast.makeText(getApplicationContext(), "The photo could not be opened", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // computeSquareCrop reads the width and height of originalBitmap, so it must run after the
        // null check above.
        computeSquareCrop();

        undoBitmaps = new ArrayList<>();
        redoBitmaps = new ArrayList<>();
        // PrepareImageTask shows the progress dialog and, once done, puts currentBitmap on
        // photoView and attaches touchHelper.
        new PrepareImageTask().execute();
        RecyclerView recyclerView = (RecyclerView) findViewById(id.colorEffectRecycler);
        // Each list is wired only when its RecyclerView exists in the layout. colorEffectAdapter
        // is created here around effectBitmaps, and loadEffectBitmaps then fills that list and
        // notifies the adapter.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            colorEffectAdapter = new BitmapAdapter(this, effectBitmaps);
            recyclerView.setAdapter(colorEffectAdapter);
        }
        // The thumbnails come from a 70 by 70 copy made without filtering, so a 4000 by 3000 photo
        // is squeezed to a square. loadEffectBitmaps runs all its filters directly on the main
        // thread inside onCreate.
        loadEffectBitmaps(Bitmap.createScaledBitmap(originalBitmap, 70, 70, false));
        RecyclerView recyclerView2 = (RecyclerView) findViewById(id.framslist);
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView2.setAdapter(new DrawableAdapter(this, frameIds));
        }
        RecyclerView recyclerView3 = (RecyclerView) findViewById(id.backgroundrecycle);
        if (recyclerView3 != null) {
            recyclerView3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView3.setAdapter(new ResourceAdapter(this, backgroundIds));
        }
        // Starts with all eleven tool icons in the default tint, so none looks selected.
        resetToolIcons();
        // Every tool button follows the same pattern: clear all tool highlights, highlight itself,
        // close whatever panel currentPage names, then open its own panel and slide away
        // backUpLayout, which holds the save button. Pressing the button of the panel that is
        // already open commits and returns home instead.
        orientationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                orientationButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                // Leaving a pixel tool panel calls saveCurrent, so switching tools keeps the
                // preview. Leaving the background panel only hides it, and on the text page the
                // dialog is dismissed without adding a sticker.
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                // No snapshot is taken here, because each rotation or flip in editClickListener
                // sets savedBitmap itself before changing currentBitmap.
                currentPage = EditPage.orientationPage;
                orientationLayout.startAnimation(slideInAnim);
                orientationLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        brightnessButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                brightnessButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.brightnessPage;
                brightnessLayout.startAnimation(slideInAnim);
                brightnessLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
                // Pins the cancel point to the image as it is when the panel opens, then starts
                // the brightness filter on that same image; slider results come back through
                // filterListener and only replace currentBitmap.
                savedBitmap = currentBitmap;
                runFilter(new BrightnessFilter(currentBitmap, brightnessSeekBar, filterListener));
            }
        });
        // Identity transform: the slider shows its raw value.
        brightnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }
        });
        contrastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                contrastButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.contrastPage;
                contrastLayout.startAnimation(slideInAnim);
                contrastLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
                // Same order as brightness: the cancel point is pinned first, so contrast_cancle
                // or back restores the image from before this panel opened.
                savedBitmap = currentBitmap;
                runFilter(new ContrastFilter(currentBitmap, contrastSeekBar, filterListener));
            }
        });
        // Identity transform, so the contrast slider shows its raw value as well.
        contrastSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }
        });
        saturationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                saturationButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.saturationPage;
                saturationLayout.startAnimation(slideInAnim);
                saturationLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
                // Pins the cancel point and starts the saturation filter. Unlike brightness and
                // contrast, no numeric transformer is set on the saturation slider in this class.
                savedBitmap = currentBitmap;
                runFilter(new SaturationFilter(currentBitmap, saturationSeekBar, filterListener));
            }
        });
        hueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                hueButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.hueEffectPage;
                hueLayout.startAnimation(slideInAnim);
                hueLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
                // Pins the cancel point and starts the hue filter on the current image; as with
                // saturation, no numeric transformer is set on the hue slider here.
                savedBitmap = currentBitmap;
                runFilter(new HueFilter(currentBitmap, hueSeekBar, filterListener));
            }
        });
        // In this handler the background page's own case calls saveCurrent before returning home,
        // while the other tool buttons leave the background panel without committing. A background
        // choice is applied to borderLayout as soon as it is tapped, whichever path closes the
        // panel.
        backgroundsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        saveCurrent();
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                // Opening the background panel takes no bitmap snapshot and starts no filter,
                // since this tool never touches currentBitmap or savedBitmap.
                currentPage = EditPage.backgroundPage;
                backgroundsEffectsLayout.startAnimation(slideInAnim);
                backgroundsEffectsLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        framesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                // Opening the frame panel takes no snapshot either; a frame chosen here waits in
                // pendingFrame until saveCurrent commits it or revertToSaved drops it.
                currentPage = EditPage.frameEffectsPage;
                frameEffectsLayout.startAnimation(slideInAnim);
                frameEffectsLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        colorEffectsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.colorEffectsPage;
                // savedBitmap becomes the source that applyFilter reads, so every effect picked in
                // this panel starts from the image as it was when the panel opened.
                savedBitmap = currentBitmap;
                colorEffectsLayout.startAnimation(slideInAnim);
                colorEffectsLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        // Stickers have no panel of their own: after closing the open panel this handler returns
        // to the home page and opens the sticker picker with request code 101, whose answer
        // arrives in onActivityResult.
        stickersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.homePage;
                Intent intent = new Intent(getApplicationContext(), PhotoGridStickerActivity.class);
                startActivityForResult(intent, 101);
                // Asks the VM for a collection; it is only a hint and may be ignored.
                System.gc();
                // backUpLayout slides back at once because no tool panel covers the screen while
                // the picker is open.
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
            }
        });
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        break;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        // When the text dialog is already open, the handler returns early, so the
                        // dialog is not shown again and its style is not reset.
                        return;
                    case homePage:
                        break;
                }
                currentPage = EditPage.textPage;
                // openTextDialog resets every style value before showing the dialog, so each new
                // text sticker starts as white text with a black outline of width 1, a gray shadow
                // at offset 0 and full opacity.
                openTextDialog();
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        reflectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                reflectionButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case orientationPage:
                        saveCurrent();
                        orientationLayout.startAnimation(slideOutAnim);
                        orientationLayout.setVisibility(4);
                        break;
                    case reflectionPage:
                        saveCurrent();
                        reflectionLayout.startAnimation(slideOutAnim);
                        reflectionLayout.setVisibility(4);
                        backUpLayout.startAnimation(slideDownAnim);
                        backUpLayout.setVisibility(0);
                        currentPage = EditPage.homePage;
                        return;
                    case brightnessPage:
                        saveCurrent();
                        brightnessLayout.startAnimation(slideOutAnim);
                        brightnessLayout.setVisibility(4);
                        break;
                    case contrastPage:
                        saveCurrent();
                        contrastLayout.startAnimation(slideOutAnim);
                        contrastLayout.setVisibility(4);
                        break;
                    case saturationPage:
                        saveCurrent();
                        saturationLayout.startAnimation(slideOutAnim);
                        saturationLayout.setVisibility(4);
                        break;
                    case hueEffectPage:
                        saveCurrent();
                        hueLayout.startAnimation(slideOutAnim);
                        hueLayout.setVisibility(4);
                        break;
                    case colorEffectsPage:
                        saveCurrent();
                        colorEffectsLayout.startAnimation(slideOutAnim);
                        colorEffectsLayout.setVisibility(4);
                        break;
                    case frameEffectsPage:
                        saveCurrent();
                        frameEffectsLayout.startAnimation(slideOutAnim);
                        frameEffectsLayout.setVisibility(4);
                        break;
                    case backgroundPage:
                        backgroundsEffectsLayout.startAnimation(slideOutAnim);
                        backgroundsEffectsLayout.setVisibility(4);
                        break;
                    case textPage:
                        textDialog.dismiss();
                        break;
                    case homePage:
                        break;
                }
                currentPage = EditPage.reflectionPage;
                // Snapshot for the skew buttons; see rotationSource.
                rotationSource = currentBitmap;
                reflectionLayout.startAnimation(slideInAnim);
                reflectionLayout.setVisibility(0);
                backUpLayout.startAnimation(slideUpAnim);
                backUpLayout.setVisibility(4);
            }
        });
        // captureView draws the views on the main thread. Writing the PNG and starting the share
        // screen happen in the background step, and share_path carries the absolute file path, or
        // null when saveBitmap failed. The capture is also kept in the static
        // PixConfig.backgroundBitmap.
        backUpLayoutSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PixConfig.backgroundBitmap = captureView(finalCaptureLayout);
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog.show();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        String uri = saveBitmap(PixConfig.backgroundBitmap);
                        Intent intent = new Intent(PhotoEditActivity.this, ShareActivityMain.class);
                        intent.putExtra("share_path", uri);
                        startActivity(intent);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String string) {
                        progressDialog.dismiss();
                    }
                }.execute();
            }
        });
        // Puts the text style fields back to their declared defaults before the dialog is built;
        // initTextControls then turns the zero border and shadow colors into black and gray.
        textFillColor = Color.WHITE;
        borderColor = 0;
        shadowColor = 0;
        shadowOffset = 0;
        borderWidth = 1;
        textOpacity = 1.0f;
        // The text dialog is built once and reused: show and dismiss only hide it, so its views,
        // listeners and slider positions persist from one text sticker to the next.
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout.text_dialog1, null));
        // The window fills the screen and is centred vertically, and
        // the transparent ColorDrawable lets the layout's own background show. The dialog is not
        // cancelable, so it closes only through the yes and no buttons, a tool switch, or
        // handleBackPage.
        if (textDialog.getWindow() != null) {
            textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        textDialog.setCancelable(false);
        // These controls live in the dialog's layout, so they are looked up through textDialog
        // rather than the activity.
        textEditButton = (ImageButton) textDialog.findViewById(id.textedit);
        textTypeButton = (ImageButton) textDialog.findViewById(id.texttype);
        textBorderButton = (ImageButton) textDialog.findViewById(id.textboarder);
        textColorButton = (ImageButton) textDialog.findViewById(id.textcolor);
        textShadowButton = (ImageButton) textDialog.findViewById(id.textshadow);
        textView = (ClassicView) textDialog.findViewById(id.textview);
        fontLayout = (LinearLayout) textDialog.findViewById(id.font_lay);
        textBorderColorPicker = (ColorPickerSeekBar) textDialog.findViewById(id.textboardercolor);
        borderWidthSeekBar = (DiscreteSeekBar) textDialog.findViewById(id.seekbar);
        textBorderLayout = (LinearLayout) textDialog.findViewById(id.textboarderlay);
        textShadowColorPicker = (ColorPickerSeekBar) textDialog.findViewById(id.textshadowcolor);
        textShadowSeekBar = (DiscreteSeekBar) textDialog.findViewById(id.seekbarshadow);
        textShadowLayout = (LinearLayout) textDialog.findViewById(id.textshadowlay);
        textOpacityButton = (ImageButton) textDialog.findViewById(id.textopacity);
        textOpacitySeekBar = (DiscreteSeekBar) textDialog.findViewById(id.opacityseekbar);
        textOpacityLayout = (LinearLayout) textDialog.findViewById(id.textopacitylay);
        textColorLayout = (LinearLayout) textDialog.findViewById(id.textColorLinear);
        textColorPicker = (ColorPickerSeekBar) textDialog.findViewById(id.textcolorpicker);
        textYesButton = (Button) textDialog.findViewById(id.text_yes);
        textNoButton = (Button) textDialog.findViewById(id.text_no);
        // initTextControls needs every lookup above to be done. resetTextIcons then gives the six
        // text icons the default tint.
        initTextControls();
        resetTextIcons();
    }

    /**
     * Gives all eleven tool icons the default tint; each tool handler calls this first and then
     * tints its own icon, so only that icon looks selected.
     */
    private void resetToolIcons() {
        orientationButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        brightnessButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        contrastButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        saturationButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        hueButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        reflectionButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
    }

    /**
     * One listener for the cancel, rotate, flip and skew buttons, dispatched by view id. Cancel
     * cases restore the committed image and return home. Transform cases first set savedBitmap to
     * currentBitmap, so a later cancel or back undoes only the most recent transform.
     */
    private OnClickListener editClickListener = new OnClickListener() {
        @Override
        @TargetApi(16)
        public void onClick(View v) {
            switch (v.getId()) {
                case id.bright_cancle:
                    brightnessButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
                    revertToSaved();
                    brightnessLayout.startAnimation(slideOutAnim);
                    brightnessLayout.setVisibility(4);
                    backUpLayout.startAnimation(slideDownAnim);
                    backUpLayout.setVisibility(0);
                    currentPage = EditPage.homePage;
                    return;
                case id.contrast_cancle:
                    contrastButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
                    revertToSaved();
                    contrastLayout.startAnimation(slideOutAnim);
                    contrastLayout.setVisibility(4);
                    backUpLayout.startAnimation(slideDownAnim);
                    backUpLayout.setVisibility(0);
                    currentPage = EditPage.homePage;
                    return;
                case id.saturation_cancle:
                    saturationButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
                    revertToSaved();
                    saturationLayout.startAnimation(slideOutAnim);
                    saturationLayout.setVisibility(4);
                    backUpLayout.startAnimation(slideDownAnim);
                    backUpLayout.setVisibility(0);
                    currentPage = EditPage.homePage;
                    return;
                case id.hue_cancle:
                    hueButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
                    revertToSaved();
                    hueLayout.startAnimation(slideOutAnim);
                    hueLayout.setVisibility(4);
                    backUpLayout.startAnimation(slideDownAnim);
                    backUpLayout.setVisibility(0);
                    currentPage = EditPage.homePage;
                    return;
                case id.reflection_cancle:
                    reflectionButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
                    revertToSaved();
                    reflectionLayout.startAnimation(slideOutAnim);
                    reflectionLayout.setVisibility(4);
                    backUpLayout.startAnimation(slideDownAnim);
                    backUpLayout.setVisibility(0);
                    currentPage = EditPage.homePage;
                    return;
                case id.left45:
                    savedBitmap = currentBitmap;
                    AnimationSet set = new AnimationSet(true);
                    Animation scale = AnimationUtils.loadAnimation(PhotoEditActivity.this, anim.scale);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim.rotate);
                    set.addAnimation(scale);
                    set.addAnimation(animation);
                    // Each tap rotates the latest result, so repeated taps add up; previousBitmap2
                    // receives the same rotation.
                    previousBitmap2 = BitmapTransform.rotate(previousBitmap2, 90.0f);
                    currentBitmap = BitmapTransform.rotate(currentBitmap, 90.0f);
                    photoView.setImageBitmap(currentBitmap);
                    photoView.startAnimation(animation);
                    photoView.invalidate();
                    return;
                case id.right45:
                    savedBitmap = currentBitmap;
                    AnimationSet set2 = new AnimationSet(true);
                    Animation scale2 = AnimationUtils.loadAnimation(PhotoEditActivity.this, anim.scale);
                    Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), anim.rotate1);
                    set2.addAnimation(scale2);
                    set2.addAnimation(animation2);
                    // Same as left45 with the angle negated, and with the rotate1 animation.
                    previousBitmap2 = BitmapTransform.rotate(previousBitmap2, -90.0f);
                    currentBitmap = BitmapTransform.rotate(currentBitmap, -90.0f);
                    photoView.setImageBitmap(currentBitmap);
                    photoView.startAnimation(animation2);
                    photoView.invalidate();
                    return;
                // Skews always start from rotationSource, not from currentBitmap, so pressing left
                // and then top shows only the top skew. All four skews pass the same argument 4.
                case id.left:
                    savedBitmap = currentBitmap;
                    currentBitmap = ReflectionTransform.skewLeft(rotationSource, 4);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                case id.right:
                    savedBitmap = currentBitmap;
                    currentBitmap = ReflectionTransform.skewRight(rotationSource, 4);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                case id.top:
                    savedBitmap = currentBitmap;
                    currentBitmap = ReflectionTransform.skewTop(rotationSource, 4);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                case id.flip_horizontal:
                    savedBitmap = currentBitmap;
                    Animation flipHorizontalAnimation = AnimationUtils.loadAnimation(PhotoEditActivity.this, anim.to_middle);
                    previousBitmap2 = BitmapTransform.flipHorizontal(previousBitmap2);
                    currentBitmap = BitmapTransform.flipHorizontal(currentBitmap);
                    // The animation is started before the flipped bitmap is set on the view.
                    // previousBitmap2 is flipped in step with currentBitmap.
                    photoView.startAnimation(flipHorizontalAnimation);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                case id.flip_vertical:
                    savedBitmap = currentBitmap;
                    Animation flipAnimation = AnimationUtils.loadAnimation(PhotoEditActivity.this, anim.from_middle);
                    previousBitmap2 = BitmapTransform.flipVertical(previousBitmap2);
                    currentBitmap = BitmapTransform.flipVertical(currentBitmap);
                    photoView.startAnimation(flipAnimation);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                case id.bottom:
                    savedBitmap = currentBitmap;
                    currentBitmap = ReflectionTransform.skewBottom(rotationSource, 4);
                    photoView.setImageBitmap(currentBitmap);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size. The active sticker
     * leaves edit mode first, so the capture shows it out of edit mode. Returns null when the view
     * is null or when creating or drawing throws, for example when a view that has not been laid
     * out yet has zero width.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;

        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (view != null) {
            try {
                returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
                view.draw(new Canvas(returnedBitmap));
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a PNG into a folder named by PixConfig.folderName at the external storage
     * root. Returns the absolute path, or null if any step throws. The file name is collage_
     * followed by the current time in milliseconds.
     */
    protected String saveBitmap(Bitmap bitmap) {
        String path = null;
        try {
            // The result of mkdirs is ignored; if the folder cannot be created, opening the stream
            // throws and path stays null.
            File sdCard = new File(Environment.getExternalStorageDirectory().toString() + "/" + PixConfig.folderName);
            sdCard.mkdirs();
            String filename = "collage_" + System.currentTimeMillis() + ".png";
            File file = new File(sdCard, filename);
            // A name clash needs two saves in the same millisecond, because the time is part of
            // the file name.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 has no effect for this format.
                bitmap.compress(CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return path;
    }

    /**
     * Wires every control in the text dialog. It runs once from onCreate, after the dialog's views
     * are looked up. A zero borderColor or shadowColor is replaced with opaque black or gray.
     */
    private void initTextControls() {
        if (borderColor == 0) {
            borderColor = Color.BLACK;
        }
        if (shadowColor == 0) {
            shadowColor = Color.GRAY;
        }

        // Horizontal list of fonts; taps come back to this activity through onFontSelected.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recyclerView = (RecyclerView) textDialog.findViewById(id.textRecyclear);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        FontAdapter adapter = new FontAdapter(this, fontPaths);
        recyclerView.setAdapter(adapter);
        // Closes any open text sub-panel, returns the page to textPage and opens a fresh input
        // dialog for the words.
        textEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(4);
                        currentPage = EditPage.textPage;
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(4);
                        currentPage = EditPage.textPage;
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(4);
                        currentPage = EditPage.textPage;
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(4);
                        currentPage = EditPage.textPage;
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(4);
                        currentPage = EditPage.textPage;
                        break;
                    case homePage:
                    case textPage:
                        break;
                }
                showTextInputDialog();
            }
        });
        // Opens the font list. A second tap while it is open returns early so the slide-in
        // animation does not replay.
        textTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textTypeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        return;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(4);
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(4);
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(4);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(4);
                        break;
                    case homePage:
                    case textPage:
                        break;
                }
                currentPage = EditPage.textFontPage;
                fontLayout.startAnimation(slideInAnim);
                fontLayout.setVisibility(0);
            }
        });
        // Opening the border sub-panel resets the outline to black and restores the last width
        // chosen on the slider, or 1 when that was 0. For example, after the slider reached 35,
        // borderSize is 3 and the width becomes 3.
        textBorderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textBorderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(4);
                        break;
                    case textBorderPage:
                        return;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(4);
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(4);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(4);
                        break;
                    case homePage:
                    case textPage:
                        break;
                }
                currentPage = EditPage.textBorderPage;
                textBorderLayout.startAnimation(slideInAnim);
                textBorderLayout.setVisibility(0);
                if (textView.text != null) {
                    if (borderSize == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = borderSize;
                    }
                    borderColor = ContextCompat.getColor(getApplicationContext(), color.black);
                    refreshTextView();
                }
            }
        });
        textColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(4);
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(4);
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(4);
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(4);
                        break;
                    case textColorPage:
                        return;
                    case homePage:
                    case textPage:
                        break;
                }
                currentPage = EditPage.textColorPage;
                textColorLayout.startAnimation(slideInAnim);
                textColorLayout.setVisibility(0);
            }
        });
        // The fill color picker changes the text as soon as text exists, whatever sub-panel is
        // open, while the border and shadow pickers act only on their own sub-panel.
        textColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (textView.text != null) {
                    textFillColor = color;
                    refreshTextView();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        textBorderColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Acts only on the border sub-panel, so a change reported while another sub-panel
                // is open does not alter the outline color.
                if (textView.text != null && currentPage == EditPage.textBorderPage) {
                    borderColor = color;
                    refreshTextView();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        textShadowColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Acts only on the shadow sub-panel, in the same way as the border picker.
                if (textView.text != null && currentPage == EditPage.textShadowPage) {
                    shadowColor = color;
                    refreshTextView();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        // Border width is progress divided by 10 using integer division, with 0 mapped to 1.
        // Progress 35 gives width 3 and progress 100 gives 10, while progress 1 to 9 gives 0.
        // borderSize keeps the divided value for reopening the sub-panel.
        borderWidthSeekBar.setMax(100);
        borderWidthSeekBar.setProgress(0);
        borderWidthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (textView.text != null) {
                    if (progress == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = progress / 10;
                    }
                    borderSize = progress / 10;
                    refreshTextView();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Shadow offset is progress times 2 divided by 10 with integer division: progress 25 gives
        // 5 and progress 100 gives 20.
        textShadowSeekBar.setMax(100);
        textShadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (textView.text != null) {
                    shadowOffset = (progress * 2) / 10;
                    refreshTextView();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Opacity is progress times 2.55 divided by 255, which equals progress / 100: progress 50
        // gives 0.5. Values from 0.99 upwards are held at 0.99, so progress 100 gives 0.99 rather
        // than 1.0.
        textOpacitySeekBar.setMax(100);
        textOpacitySeekBar.setProgress(100);
        textOpacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (textView.text != null) {
                    textOpacity = (progress * 2.55f) / 255.0f;
                    if (textOpacity >= 0.99f) {
                        textOpacity = 0.99f;
                    }
                    refreshTextView();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Opening the shadow sub-panel sets the offset to 10 and the color to the gray resource,
        // whatever the shadow slider currently shows.
        textShadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textShadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(4);
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(4);
                        break;
                    case textShadowPage:
                        return;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(4);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(4);
                        break;
                    case homePage:
                    case textPage:
                        break;
                }
                currentPage = EditPage.textShadowPage;
                if (textView.text != null) {
                    shadowOffset = 10;
                    shadowColor = ContextCompat.getColor(getApplicationContext(), color.gray);
                    refreshTextView();
                }
                textShadowLayout.startAnimation(slideInAnim);
                textShadowLayout.setVisibility(0);
            }
        });
        // Opens the opacity sub-panel; a second tap while it is open returns early.
        textOpacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextIcons();
                textOpacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), color.clickColor), Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(4);
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(4);
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(4);
                        break;
                    case textOpacityPage:
                        return;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(4);
                        break;
                    case homePage:
                    case textPage:
                        break;
                }
                currentPage = EditPage.textOpacityPage;
                textOpacityLayout.startAnimation(slideInAnim);
                textOpacityLayout.setVisibility(0);
            }
        });
        // Empty text is rejected with a toast and the dialog stays open. Otherwise the text is
        // rendered once into a bitmap and added to saveLayout as a sticker, so later changes to
        // the dialog do not affect stickers already placed.
        textYesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.text.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
                    return;
                }
                currentPage = EditPage.homePage;
                // The styled view is used to measure the text: its textWidth and textHeight size
                // the layout params and the sticker bitmap.
                final StyledTextView text = new StyledTextView(getApplicationContext());
                text.setTextStyle(textView.text, selectedTypeface, textFillColor, shadowColor, borderColor, borderWidth, shadowOffset, textOpacity);
                text.setLayoutParams(new RelativeLayout.LayoutParams(text.textWidth, text.textHeight));
                saveLayout.invalidate();
                Bitmap b = Bitmap.createBitmap(text.textWidth, text.textHeight, Config.ARGB_8888);
                Canvas c = new Canvas(b);
                Paint fillPaint = new Paint();
                Paint borderPaint = new Paint();
                fillPaint.setTypeface(selectedTypeface);
                borderPaint.setTypeface(selectedTypeface);
                // The sticker text is drawn at a fixed size of 100, whatever size the preview
                // uses.
                fillPaint.setTextSize(100.0f);
                borderPaint.setTextSize(100.0f);
                fillPaint.setAntiAlias(true);
                borderPaint.setAntiAlias(true);
                fillPaint.setTextAlign(Align.CENTER);
                borderPaint.setTextAlign(Align.CENTER);
                fillPaint.setColor(textFillColor);
                fillPaint.setTextSize(100.0f);
                // The shadow is offset by shadowOffset in both x and y with a fixed blur of 1.5,
                // so the slider moves the shadow rather than softening it.
                fillPaint.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                borderPaint.setStyle(Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(borderColor);
                // Both passes draw at the horizontal center with the baseline on the vertical
                // center. The fill goes first and the outline is stroked on top of it.
                c.drawText(textView.text, c.getWidth() / 2, c.getHeight() / 2, fillPaint);
                c.drawText(textView.text, c.getWidth() / 2, c.getHeight() / 2, borderPaint);
                // DST_IN keeps each pixel scaled by the alpha of the drawn color. With textOpacity
                // 0.5, (int) 127.5 is 127, the color is 0x7F000000, and every pixel keeps 127/255
                // of its alpha. With 1.0 the alpha is 255 and nothing changes.
                c.drawColor(((int) (textOpacity * 255.0f)) << 24, Mode.DST_IN);
                final StickerView sticker = new StickerView(getApplicationContext());
                sticker.setBitmap(b);
                sticker.setOperationListener(new StickerView.OperationListener() {

                    @Override
                    public void onDeleteClick() {
                        saveLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        activeSticker.setInEdit(false);
                        activeSticker = stickerView;
                        activeSticker.setInEdit(true);
                    }
                });
                // Every sticker receives the same MATCH_PARENT layoutParams object, so each one
                // covers saveLayout.
                saveLayout.addView(sticker, layoutParams);
                saveLayout.invalidate();
                sticker.invalidate();
                setActiveSticker(sticker);
                textDialog.dismiss();
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
            }
        });
        // Closes the dialog without adding a sticker and hides the first visible sub-panel in the
        // order font, border, shadow, opacity, color. textView.text is not cleared, so the next
        // opening shows the previous words with the style reset by openTextDialog.
        textNoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
                currentPage = EditPage.homePage;
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(4);
                } else if (textBorderLayout.getVisibility() == View.VISIBLE) {
                    textBorderLayout.startAnimation(slideOutAnim);
                    textBorderLayout.setVisibility(4);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.startAnimation(slideOutAnim);
                    textShadowLayout.setVisibility(4);
                } else if (textOpacityLayout.getVisibility() == View.VISIBLE) {
                    textOpacityLayout.startAnimation(slideOutAnim);
                    textOpacityLayout.setVisibility(4);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(4);
                }
            }
        });
    }

    /**
     * Gives the six text tool icons the default tint; each text tool handler calls this before
     * tinting its own icon.
     */
    private void resetTextIcons() {
        textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textTypeButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textBorderButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textShadowButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        textOpacityButton.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
    }

    /**
     * Resets all style fields, shows the dialog, then opens the input dialog on top of it at once
     * so the first step is typing; the final refresh draws any earlier text with the reset style.
     */
    public void openTextDialog() {
        textFillColor = Color.WHITE;
        borderColor = Color.BLACK;
        shadowColor = Color.GRAY;
        shadowOffset = 0;
        borderWidth = 1;
        textOpacity = 1.0f;
        textDialog.show();
        showTextInputDialog();
        refreshTextView();
    }

    /**
     * Does nothing until text has been entered, so style controls touched before that only change
     * the fields, which apply at the next refresh.
     */
    private void refreshTextView() {
        if (textView != null && textView.text != null) {
            textView.setTextStyle(textView.text, selectedTypeface, textFillColor, shadowColor, borderColor, borderWidth, shadowOffset, textOpacity);
            textView.invalidate();
        }
    }

    /**
     * Builds a new input dialog on every call. Ok copies the entry into textView.text. Close and
     * touches outside the dialog leave the previous text unchanged.
     */
    private void showTextInputDialog() {
        // A new input dialog is built on each call and sized to its content.
        final Dialog textInputBox = new Dialog(this);
        textInputBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textInputBox.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout.edittext, null));
        if (textInputBox.getWindow() != null) {
            textInputBox.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            textInputBox.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            textInputBox.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            textInputBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        textInputBox.setCancelable(true);
        textInputBox.setCanceledOnTouchOutside(true);
        final EditText editText = (EditText) textInputBox.findViewById(id.edittext);
        ImageButton ok = (ImageButton) textInputBox.findViewById(id.ok);
        ImageButton close = (ImageButton) textInputBox.findViewById(id.close);
        ok.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        close.getDrawable().setColorFilter(ContextCompat.getColor(this.getApplicationContext(), color.deafaltColor), Mode.SRC_ATOP);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textInputBox.dismiss();
                // Ok with an empty entry stores an empty string, which the yes button then rejects
                // with a toast.
                textView.text = editText.getText().toString();
                refreshTextView();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textInputBox.dismiss();
            }
        });
        textInputBox.show();
    }

    private void loadEffectBitmaps(Bitmap bitmap) {
        effectBitmaps.add(BitmapFactory.decodeResource(getResources(), mipmap.cancle_main));
        // After the cancel icon this builds 21 previews with filters 2 through 22, giving 22
        // entries. onBitmapClick depends on this offset of one between list position and filter
        // index.
        for (int i = 2; i <= 22; i++) {
            effectBitmaps.add(BitmapFilters.applyFilter(i, bitmap));
        }
        colorEffectAdapter.notifyDataSetChanged();
    }

    /**
     * The background step only copies squareBitmap into croppedBitmap. The task mainly defers
     * showing currentBitmap and attaching touchHelper to onPostExecute on the main thread, with
     * the progress dialog shown in between.
     */
    private class PrepareImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                croppedBitmap = squareBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            photoView.setImageBitmap(currentBitmap);
            photoView.setTouchHelper(touchHelper);
        }
    }

    // Center-crops the original bitmap to a square.
    private void computeSquareCrop() {
        // The longer side is trimmed equally from both ends. A 4000 by 3000 photo gives x offset
        // 2000 - 1500 = 500 and a 3000 by 3000 square; a 3000 by 4000 photo gives y offset 500 and
        // the same square size.
        if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
            squareBitmap = Bitmap.createBitmap(originalBitmap, (originalBitmap.getWidth() / 2) - (originalBitmap.getHeight() / 2), 0, originalBitmap.getHeight(), originalBitmap.getHeight());
        } else {
            squareBitmap = Bitmap.createBitmap(originalBitmap, 0, (originalBitmap.getHeight() / 2) - (originalBitmap.getWidth() / 2), originalBitmap.getWidth(), originalBitmap.getWidth());
        }
    }

    /**
     * Recycles the bitmaps held in fields and sets those fields to null, including the static
     * currentBitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmap = null;
        }
        if (previousBitmap2 != null) {
            previousBitmap2.recycle();
            previousBitmap2 = null;
        }
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        // The lists exist only when the photo decoded.
        if (undoBitmaps != null) {
            undoBitmaps.clear();
            redoBitmaps.clear();
        }
    }

    // Draws the first bitmap, scaled to the second's size, on top of the second.
    public Bitmap overlayBitmaps(Bitmap frame, Bitmap photo) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The result always has the photo's size. The frame is stretched to that size with
        // filtering, ignoring its aspect ratio.
        Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, photo.getWidth(), photo.getHeight(), true);
        Bitmap composit = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(composit);
        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
        canvas.drawBitmap(scaledFrame, 0.0f, 0.0f, paint);
        return composit;
    }

    /**
     * Maps the returned group and position onto the sticker arrays. Groups 0 to 9 choose an array
     * of eight drawables; any other group value leaves resourceId at 0 before addSticker is
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by the sticker button. The group and
        // stickerposition extras default to -1 when absent.
        if (resultCode == RESULT_OK && requestCode == 101) {
            Bundle bundle = data.getExtras();
            int groupPosition = bundle.getInt("group", -1);
            int stickerPosition = bundle.getInt("stickerposition", -1);
            int resourceId = 0;
            switch (groupPosition) {
                case 0:
                    resourceId = animalIds[stickerPosition];
                    break;
                case 1:
                    resourceId = birdIds[stickerPosition];
                    break;
                case 2:
                    resourceId = birthdayIds[stickerPosition];
                    break;
                case 3:
                    resourceId = flowerIds[stickerPosition];
                    break;
                case 4:
                    resourceId = friendIds[stickerPosition];
                    break;
                case 5:
                    resourceId = fruitIds[stickerPosition];
                    break;
                case 6:
                    resourceId = ghostIds[stickerPosition];
                    break;
                case 7:
                    resourceId = loveIds[stickerPosition];
                    break;
                case 8:
                    resourceId = smileyIds[stickerPosition];
                    break;
                case 9:
                    resourceId = tattooIds[stickerPosition];
                    break;
                default:
                    break;
            }
            addSticker(resourceId);
        }
    }

    /**
     * Adds a picture sticker that covers saveLayout through the shared layoutParams and makes it
     * the active one. Delete removes it from saveLayout, and an edit tap moves edit mode onto the
     * tapped sticker.
     */
    void addSticker(int resourceId) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resourceId);
        sticker.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDeleteClick() {
                saveLayout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }
        });
        saveLayout.addView(sticker, layoutParams);
        saveLayout.invalidate();
        sticker.invalidate();
        setActiveSticker(sticker);
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Dismisses the progress dialog if it is showing when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The main tool pages, textPage for the open text dialog, and five text sub-panels. On back, a
     * sub-panel returns to textPage, while a tool page or textPage returns to homePage.
     */
    public enum EditPage {
        homePage,
        orientationPage,
        colorEffectsPage,
        brightnessPage,
        contrastPage,
        saturationPage,
        hueEffectPage,
        frameEffectsPage,
        reflectionPage,
        backgroundPage,
        textPage,
        textFontPage,
        textBorderPage,
        textShadowPage,
        textOpacityPage,
        textColorPage
    }
    /**
     * Skew and flip buttons, looked up in onCreate and wired to editClickListener.
     */
    ImageButton rightButton;
    ImageButton flipHorizontalButton;
    ImageButton flipVerticalButton;

    /**
     * Back press logic. On a pixel tool page it discards the preview through revertToSaved; on the
     * background page it only hides the panel; on the text page it dismisses the dialog; on a text
     * sub-panel it closes the sub-panel and stays in the dialog. Only on homePage does back leave
     * the screen through the inherited handler.
     */
    private void handleBackPage() {

        switch (currentPage) {
            case orientationPage:
                revertToSaved();
                orientationLayout.startAnimation(slideOutAnim);
                orientationLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case reflectionPage:
                revertToSaved();
                reflectionLayout.startAnimation(slideOutAnim);
                reflectionLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case brightnessPage:
                revertToSaved();
                brightnessLayout.startAnimation(slideOutAnim);
                brightnessLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case contrastPage:
                revertToSaved();
                contrastLayout.startAnimation(slideOutAnim);
                contrastLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case saturationPage:
                revertToSaved();
                saturationLayout.startAnimation(slideOutAnim);
                saturationLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case hueEffectPage:
                revertToSaved();
                hueLayout.startAnimation(slideOutAnim);
                hueLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case colorEffectsPage:
                revertToSaved();
                colorEffectsLayout.startAnimation(slideOutAnim);
                colorEffectsLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case frameEffectsPage:
                revertToSaved();
                frameEffectsLayout.startAnimation(slideOutAnim);
                frameEffectsLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case backgroundPage:
                backgroundsEffectsLayout.startAnimation(slideOutAnim);
                backgroundsEffectsLayout.setVisibility(4);
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case textPage:
                textDialog.dismiss();
                backUpLayout.startAnimation(slideDownAnim);
                backUpLayout.setVisibility(0);
                currentPage = EditPage.homePage;
                return;
            case textFontPage:
                fontLayout.startAnimation(slideOutAnim);
                fontLayout.setVisibility(4);
                currentPage = EditPage.textPage;
                return;
            case textBorderPage:
                textBorderLayout.startAnimation(slideOutAnim);
                textBorderLayout.setVisibility(4);
                currentPage = EditPage.textPage;
                return;
            case textShadowPage:
                textShadowLayout.startAnimation(slideOutAnim);
                textShadowLayout.setVisibility(4);
                currentPage = EditPage.textPage;
                return;
            case textOpacityPage:
                textOpacityLayout.startAnimation(slideOutAnim);
                textOpacityLayout.setVisibility(4);
                currentPage = EditPage.textPage;
                return;
            case textColorPage:
                textColorLayout.startAnimation(slideOutAnim);
                textColorLayout.setVisibility(4);
                currentPage = EditPage.textPage;
                return;
            case homePage:
                super.onBackPressed();
                return;
            default:
                return;
        }
    }

    /**
     * Callback of ClassicView.KeyBackListener; it applies the same page logic as the system back
     * key.
     */
    @Override
    public void onBack() {
        handleBackPage();
    }

    /**
     * Overrides the default so back first closes the open panel and leaves the screen only from
     * the home page.
     */
    @Override
    public void onBackPressed() {
        handleBackPage();
    }
}
