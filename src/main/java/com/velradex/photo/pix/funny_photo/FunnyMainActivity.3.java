package com.velradex.photo.pix.funny_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.a.a.g_2;
import com.a.a.h.b.j;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.FontAdapter;
import java.util.ArrayList;

public class FunnyMainActivity extends Activity implements Animation.AnimationListener,
        ClassicView.KeyBackListener, FontAdapter.FontSelectListener {

    protected static ImageButton paintUndoButton;
    protected static ImageButton paintRedoButton;
    protected static ImageButton paintResetButton;
    protected static ImageButton paintModeButton;
    protected static ImageButton eraseToolButton;
    protected static ImageButton effectButton;
    protected static ImageButton brightToolButton;
    public static int selectedIndex = -1;
    public static int brushOpacity = 100;
    // warp mesh vertex buffers (21 x 21 points, x and y each)
    protected static float[] meshVerts = new float[882];
    protected static float[] meshOffsetX = new float[882];
    protected static float[] meshOffsetY = new float[882];
    public static double scaleFactor = 70.0;
    static int pendingCount = 0;
    static int frameCount = 0;
    protected static float brushSoftness = 50.0f;
    protected static int brushSizePercent = 50;

    private ImageView photoView;
    private ImageView backgroundView;
    private ArrayList<TransformImageView> stickers;
    private Bitmap photoBitmap;
    private RelativeLayout optionsLayout;
    private RelativeLayout canvasLayout;
    private LinearLayout stickerMenuLayout;
    private LinearLayout bottomLayout1;
    private int canvasHeight;
    private int bottomInset;
    private ImageButton backButton;
    private Animation bounceAnimation;
    private ImageButton horizontalButton;
    private ImageButton negativeButton;
    private ImageButton equalButton;
    private ImageButton blurButton;
    private ImageButton cropButton;
    private ImageButton alignButton;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton resetButton;
    private ImageButton warpResetButton;
    private ImageButton snapButton;
    private ImageButton sizeButton;
    private ImageButton spacingButton;
    private ImageButton eraserBackButton;
    private ImageButton paintColorButton;
    private ImageButton paintButton;
    private ImageButton itemsButton;
    private ImageButton rotateButton;
    private ImageButton confirmButton;
    private ImageButton scaleButton;
    private ImageButton colorButton;
    private ImageButton invertButton;
    private Bitmap baseBitmap;
    private RelativeLayout.LayoutParams canvasLayoutParams;
    private DiscreteSeekBar brightnessSeekBar;
    private DiscreteSeekBar redSeekBar;
    private DiscreteSeekBar greenSeekBar;
    private DiscreteSeekBar blueSeekBar;
    private float redScale;
    private float greenScale;
    private float blueScale;
    private ImageButton fontSizeButton;
    private ImageButton borderButton;
    private ImageButton shadowSettingButton;
    private ImageButton opacitySettingButton;
    private ImageButton fontPickButton;
    private ImageButton colorPickButton;
    private Typeface fontTypeface;
    private Animation fadeAnimation;
    private Animation shakeAnimation;
    private ImageButton eraseButton;
    private ImageButton eraserBrushSizeButton;
    private DiscreteSeekBar brightnessSeekBar2;
    private LinearLayout doneLayout;
    private int stickerItemIndex;
    private int stickerGroupIndex;
    private ClassicView canvasView;
    private Dialog textDialog;
    protected boolean colorPanelOpen;
    protected int frameIndex;
    protected RelativeLayout.LayoutParams opacityLayoutParams;
    protected int eraseCount;
    protected EraserView eraseView;
    private Bitmap lastBitmap = null;
    private Bitmap originalBitmap = null;
    private float contrastValue = 50.0f;
    private boolean isTouching = false;
    private int currentIndex = 0;
    private boolean isAnimating = false;
    private boolean firstRun = true;
    private boolean fromList = false;
    public PageState currentPage = PageState.homePage;
    private int lastPage = -1;
    private int fontIndex = 0;
    private int borderColor = 0;
    private int borderWidth = 1;
    private int colorIndex = 0;
    private float scaleRatio = 1.0f;

    class MatrixHolder {
        Matrix matrix;
    }

    enum PageState {
        homePage, stickerPage, warpPage, textPage, paintPage, stickerScalePage, stickerBright, stickerColor, stickerOpacity, stickerErasePage, paintBrushSize, paintColor, paintOpacity,
        textFontPage, textBorderPage, textShadowPage, textOpacityPage, textColorPage,
        onBackPressed
    }

    /**
     * Loads the photo into photoView, either from a remote path or from a local file; photoBitmap
     * ends up holding the loaded image.
     */
    private void setImage(boolean isUrl, String path) {
        if (isUrl) {
            g_2.a(this).a(path).h().a(new com.a.a.h.d<String, Bitmap>() {
                @Override
                public boolean a(Exception e, String model,
                                 j<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean a(Bitmap resource, String model,
                                 j<Bitmap> target, boolean isFromMemoryCache,
                                 boolean isFirstResource) {
                    // photoBitmap is set only in this success callback, so it stays at its
                    // previous value until a remote load finishes.
                    photoBitmap = resource;
                    return false;
                }
            }).a(photoView);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int inSampleSize;
            // large images are sampled down to about 1000 px on the longer side
            inSampleSize = Math.max(imageWidth, imageHeight);
            // Images whose longer side is 3320 px or less are decoded at full size. Above that the
            // divisor is the longer side over 1000, plus one if that still leaves more than 1000
            // px. For example, 4000 px gives 4 and exactly 1000 px, while 4500 px gives 4, which
            // leaves 1125 px, so it becomes 5 and leaves 900 px. The decoder may round the divisor
            // down to a power of two.
            if (inSampleSize > 3320) {
                inSampleSize = Math.max(imageWidth, imageHeight) / 1000;
                if (Math.max(imageWidth, imageHeight) / inSampleSize > 1000) {
                    inSampleSize++;
                }
            } else {
                inSampleSize = 1;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // Passes the external images content URI along with the file path. The rotation is
            // read before the decode, but it is applied only after.
            int exifRotation = getExifRotation(this, new Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .getData(), path);
            photoBitmap = BitmapFactory.decodeFile(path, options);
            if (photoBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(exifRotation);
                // If the rotated copy cannot be created, photoBitmap keeps the unrotated decode
                // and is still shown.
                try {
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
                            photoBitmap.getWidth(), photoBitmap.getHeight(),
                            matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                photoView.setImageBitmap(photoBitmap);
            }
        }
    }

    /**
     * Resets every button group to the default tint. Each group can also be reset on its own.
     */
    private void tintAllButtons() {
        tintBottomButtons();
        tintStickerButtons();
        tintFilterButtons();
        tintPaintButtons();
        tintTextButtons();
        tintSideButtons();
        tintToolbarButtons();
    }

    private void tintToolbarButtons() {
        effectButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraseToolButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        brightToolButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintUndoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintRedoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintModeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintSideButtons() {
        undoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        redoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        resetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintTextButtons() {
        fontSizeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        borderButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        opacitySettingButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        shadowSettingButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        fontPickButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        colorPickButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintPaintButtons() {
        sizeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        spacingButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        snapButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraserBackButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintColorButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintFilterButtons() {
        blurButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        negativeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        equalButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        cropButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        alignButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintStickerButtons() {
        scaleButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        horizontalButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        colorButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        invertButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraseButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraserBrushSizeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void tintBottomButtons() {
        itemsButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        backButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        rotateButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        confirmButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * fromList blocks a second call while createSticker runs. createSticker clears it again at its
     * end, so it never stays set across calls.
     */
    private void addSticker(int groupIndex, int itemIndex) {
        this.stickerItemIndex = itemIndex;
        this.stickerGroupIndex = groupIndex;
        // ignore new requests while a sticker is being added
        if (!fromList) {
            fromList = true;
            createSticker();
            currentPage = PageState.stickerPage;
        }
    }

    /**
     * Adds a new sticker showing baseBitmap, disables all existing stickers, and switches the
     * menus to sticker editing.
     */
    private void createSticker() {
        pendingCount = 0;
        // With isAnimating set, syncSliders resets the sliders to their neutral values for the new
        // sticker.
        isAnimating = true;
        TransformImageView sticker = new TransformImageView(getApplicationContext());
        sticker.setImageBitmap(baseBitmap);
        sticker.setEnabled(true);
        if (canvasLayoutParams != null) {
            sticker.setLayoutParams(canvasLayoutParams);
        }
        sticker.active = true;
        sticker.groupIndex = stickerGroupIndex;
        sticker.itemIndex = stickerItemIndex;
        sticker.setPosition(canvasLayout.getWidth() / 2 - sticker.getWidth() / 2,
                (canvasHeight - bottomInset) / 2 - sticker.getHeight() / 2);
        // currentIndex briefly points at the previous last sticker. syncSliders then moves it to
        // the new one, so the add must come before that call.
        int count = stickers.size();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                stickers.get(index).setEnabled(false);
            }
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
        }
        canvasLayout.addView(sticker);
        stickers.add(sticker);
        syncSliders();
        // Removing these listeners stops the photo and background from taking touches while a
        // sticker is being edited.
        photoView.setOnTouchListener(null);
        backgroundView.setOnTouchListener(null);
        // originalBitmap is captured only once, for the first sticker ever added, after it is
        // placed in the layout.
        if (firstRun) {
            originalBitmap = captureView(canvasLayout);
            firstRun = false;
        }
        tintStickerButtons();
        stickerMenuLayout.startAnimation(fadeAnimation);
        stickerMenuLayout.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(shakeAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        optionsLayout.startAnimation(bounceAnimation);
        optionsLayout.setVisibility(View.VISIBLE);
        confirmButton.setAlpha(1.0f);
        confirmButton.setClickable(true);
        fromList = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Repeats the steps of createSticker each time an animation with this listener starts.
     * Clearing fromList and hiding doneLayout are left to onAnimationEnd.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        pendingCount = 0;
        isAnimating = true;
        TransformImageView sticker = new TransformImageView(getApplicationContext());
        sticker.setImageBitmap(baseBitmap);
        sticker.setEnabled(true);
        if (canvasLayoutParams != null) {
            sticker.setLayoutParams(canvasLayoutParams);
        }
        sticker.active = true;
        sticker.groupIndex = stickerGroupIndex;
        sticker.itemIndex = stickerItemIndex;
        sticker.setPosition(canvasLayout.getWidth() / 2 - sticker.getWidth() / 2,
                (canvasHeight - bottomInset) / 2 - sticker.getHeight() / 2);
        int count = stickers.size();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                stickers.get(index).setEnabled(false);
            }
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
        }
        canvasLayout.addView(sticker);
        stickers.add(sticker);
        syncSliders();
        photoView.setOnTouchListener(null);
        backgroundView.setOnTouchListener(null);
        if (firstRun) {
            originalBitmap = captureView(canvasLayout);
            firstRun = false;
        }
        tintStickerButtons();
        stickerMenuLayout.startAnimation(fadeAnimation);
        stickerMenuLayout.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(shakeAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        optionsLayout.startAnimation(bounceAnimation);
        optionsLayout.setVisibility(View.VISIBLE);
        confirmButton.setAlpha(1.0f);
        confirmButton.setClickable(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fromList = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onBack() {
        handleBackPress();
    }

    /**
     * Resets the text style to its defaults before showing the text dialogs. The reset values are
     * pushed to canvasView at the end.
     */
    public void showEditDialog() {
        lastPage = -1;
        fontIndex = -1;
        borderColor = Color.GRAY;
        colorIndex = 0;
        borderWidth = 1;
        scaleRatio = 1.0f;

        int count = stickers.size();
        // Only while touching is currentIndex moved to the last sticker, or to 0 when there are
        // none.
        if (isTouching) {
            if (count > 0) {
                count--;
                currentIndex = count;
            } else {
                currentIndex = 0;
            }
        }
        doneLayout.setVisibility(View.INVISIBLE);
        bottomLayout1.startAnimation(shakeAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        // textDialog is shown first, and the text input dialog then opens over it.
        textDialog.show();
        showTextInputDialog();
        refreshTextView();
    }

    private void refreshTextView() {
        // Does nothing until a canvas view exists and holds text.
        if (canvasView != null && canvasView.text != null) {
            canvasView.setTextStyle(canvasView.text, fontTypeface, lastPage, borderColor, fontIndex, borderWidth, colorIndex, scaleRatio);
            canvasView.invalidate();
        }
    }

    /**
     * Builds a new input dialog on every call. OK copies the typed text into canvasView and
     * redraws, while Close dismisses the dialog and leaves the text unchanged.
     */
    private void showTextInputDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog.setContentView(vi.inflate(R.layout.edittext, null));

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final EditText edittext = (EditText) dialog.findViewById(R.id.edittext);
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close);

        okButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        closeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                canvasView.text = edittext.getText().toString();
                refreshTextView();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes every direct ImageView child except photoView and backgroundView. Each removal
     * shifts the later indices, so the scan restarts from 0, and it stops only after a full pass
     * finds nothing to remove.
     */
    private void removeExtraImages(ViewGroup group) {
        boolean removed = false;
        while (!removed) {
            int count = group.getChildCount();
            int index = 0;
            while (index < count) {
                View v = group.getChildAt(index);
                if ((v instanceof ImageView) && v != photoView && v != backgroundView) {
                    group.removeView(v);
                    break;
                }
                index++;
            }
            if (index == count) {
                removed = true;
            }
        }
    }

    /**
     * Keeps the last sticker and the sliders in step. The sticker stores the red scale in scaleX,
     * green in scaleY, blue in zoomFactor, the brightness offset in scale and the opacity in
     * drawMode. Nothing happens when there are no stickers or the last one is inactive.
     */
    private void syncSliders() {
        int count = stickers.size();
        if (count > 0) {
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
            return;
        }
        TransformImageView current = stickers.get(currentIndex);
        if (current.active) {
            if (isAnimating) {
                // Neutral values: 128 on a color bar gives scale 1.0, and 255 on the opacity bar
                // leaves alpha unchanged.
                redSeekBar.setProgress(128);
                greenSeekBar.setProgress(128);
                blueSeekBar.setProgress(128);
                brightnessSeekBar.setProgress(50);
                brightnessSeekBar2.setProgress(255);
                isAnimating = false;
            }
            // While touching, the stored values are read into the sliders; otherwise the slider
            // values are written into the sticker.
            if (isTouching) {
                redScale = current.scaleX;
                greenScale = current.scaleY;
                blueScale = current.zoomFactor;
                contrastValue = current.scale;
                int opacity = current.drawMode;
                brightnessSeekBar2.setProgress(opacity);
                float brightnessProgress;
                // The brightness bar shows the offset plus 64, capped at 100. An offset of 20
                // shows as 84, and any offset above 36 shows as 100.
                if (contrastValue > 36.0f) {
                    brightnessProgress = 100.0f;
                    contrastValue = 100.0f;
                } else {
                    brightnessProgress = contrastValue + 64.0f;
                }
                brightnessSeekBar.setProgress((int) brightnessProgress);
                redSeekBar.setProgress((int) (redScale * 128.0f));
                greenSeekBar.setProgress((int) (greenScale * 128.0f));
                blueSeekBar.setProgress((int) (blueScale * 128.0f));
            } else {
                // Brightness progress minus 64 gives the offset, so progress 50 gives -14 and
                // progress 100 gives 36.
                contrastValue = ((float) brightnessSeekBar.getProgress()) - 64.0f;
                // Color progress divided by 128 gives the scale, so 64 gives 0.5 and 192 gives
                // 1.5.
                redScale = ((float) redSeekBar.getProgress()) / 128.0f;
                greenScale = ((float) greenSeekBar.getProgress()) / 128.0f;
                blueScale = ((float) blueSeekBar.getProgress()) / 128.0f;
                int opacity = brightnessSeekBar2.getProgress();
                current.scaleX = redScale;
                current.scaleY = greenScale;
                current.zoomFactor = blueScale;
                current.scale = contrastValue;
                current.drawMode = opacity;
            }
            applyColorFilter();
        }
    }

    /**
     * Redraws the current sticker from a fresh copy of baseBitmap, so the filters never stack
     * across calls.
     */
    private void applyColorFilter() {
        // The copy is mutable ARGB_8888 because a Canvas has to draw into it.
        lastBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(lastBitmap);
        // per-channel scale plus a common brightness offset
        float[] array = {
                redScale, 0.0f, 0.0f, 0, contrastValue,
                0.0f, greenScale, 0.0f, 0, contrastValue,
                0.0f, 0.0f, blueScale, 0, contrastValue,
                0, 0, 0, 1, 0
        };

        ColorMatrix cm = new ColorMatrix();
        cm.set(array);

        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(array);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(baseBitmap, new Matrix(), paint);
        // apply the opacity slider as alpha mask
        canvas.drawColor((brightnessSeekBar2.getProgress() << 24) & 0xFF000000, PorterDuff.Mode.DST_IN);
        // Always writes to the sticker at currentIndex, so syncSliders must set that index before
        // this runs.
        stickers.get(currentIndex).setImageBitmap(lastBitmap);
        System.gc();
    }
}
