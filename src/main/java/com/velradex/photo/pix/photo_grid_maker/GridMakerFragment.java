/*
 * Runs a photo-grid screen of up to six ImageView slots whose pictures are held in static
 * PixConfig bitmaps. A double tap on a slot stores its 1-based number and shows a Yes/No dialog
 * built in onCreate. Yes opens GridActivity for a result with that number as request code, and
 * onActivityResult then puts the matching sourceBitmapN into the slot. setFrameImage instead shows
 * effectBitmapN and sets the slot's FrameLoadState flag, which onActivityCreated reads to choose
 * between effect and source bitmap. Each slot has its own layout params inset by
 * PixConfig.spacing, which updateMargins reapplies.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.LauncherActivity;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.photo_grid_maker.callback.DoubleTapListener;
import com.velradex.photo.pix.photo_grid_maker.gesture.CachedImageTouchListener;
import com.velradex.photo.pix.photo_grid_maker.gesture.ImageTouchListener;
import com.velradex.photo.pix.utilities.PixConfig;

/**
 * Acts as OnGestureListener for plain gestures, none of which it consumes, and as
 * DoubleTapListener, which is the path that opens the dialog.
 */
public class GridMakerFragment extends Fragment implements GestureDetector.OnGestureListener, DoubleTapListener {
    /**
     * 1-based number of the last double-tapped slot. The Yes button sends selectedFrame - 1 as the
     * "from" extra and uses selectedFrame itself as request code: tapping slot 3 sends from = 2,
     * and the result returns to onActivityResult as case 3.
     */
    public int selectedFrame = 1;
    public ImageView frameImage1, frameImage2, frameImage3;
    public ImageView frameImage4, frameImage5, frameImage6;

    public PixConfig.FrameCount frameMode = PixConfig.FrameCount.SINGLEFRAMES;

    /**
     * One params object per slot, matched by number to frameImageN; updateMargins edits these same
     * objects in place and then calls requestLayout on the matching view.
     */
    public RelativeLayout.LayoutParams frameParams1, frameParams2, frameParams3;
    public RelativeLayout.LayoutParams frameParams4, frameParams5, frameParams6;
    /**
     * Controllers exist only for slots 1 to 4; each is built in onCreate with its slot number and
     * this fragment passed in both listener positions.
     */
    public CachedImageTouchListener slotController1, slotController2, slotController3, slotController4;
    public LinearLayout backgroundView;
    protected ImageTouchListener touchListener1, touchListener2,
            touchListener3, touchListener4, touchListener5, touchListener6;
    public Dialog confirmDialog = null;
    /**
     * Zero-based index of the slot last sent to the gallery, written by the Yes button; being
     * static, it outlives this fragment instance.
     */
    public static int lastSelectedFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        confirmDialog = null;
        // A new dialog is built on each onCreate, so every fragment instance owns its own
        // confirmation dialog, and its Yes button reads that instance's selectedFrame.
        confirmDialog = new Dialog(
                getActivity(),
                R.style.DialogSlideAnimationTopDown);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater ly = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView1 = ly.inflate(
                R.layout.alert_dialog, null);
        confirmDialog.setContentView(dialogView1);
        confirmDialog.setCancelable(true);

        // getWindow() is checked because it can return null; the transparent background leaves
        // only the inflated layout visible.
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            confirmDialog.getWindow().setGravity(Gravity.CENTER);
        }
        Button btnYes = (Button) dialogView1.findViewById(R.id.yes);
        Button btnNo = (Button) dialogView1.findViewById(R.id.no);


        // No only closes the dialog; selectedFrame keeps the tapped value until the next double
        // tap.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action code and the zero-based slot are written to static fields before
                // GridActivity starts, so both are already readable while it runs.
                LauncherActivity.selectedAction = 4;
                lastSelectedFrame = selectedFrame - 1;
                Intent intent = new Intent(getActivity(), GridActivity.class);
                intent.putExtra("from", selectedFrame - 1);
                intent.putExtra("multiple", true);
                intent.putExtra("isFromMain", true);
                // Calling the Fragment's own startActivityForResult routes the result back to this
                // fragment's onActivityResult, with selectedFrame as requestCode.
                startActivityForResult(intent, selectedFrame);
                confirmDialog.dismiss();
            }
        });


        // Each controller gets a fresh ScaleRotateListener, so start focus and start delta are
        // kept separately per slot. The ImageView argument is the field's value at this moment,
        // and later assignments to frameImageN are not seen through it.
        slotController1 = new CachedImageTouchListener(
                1,
                this,
                new ScaleRotateListener(),
                frameImage1,
                this
        );
        slotController2 = new CachedImageTouchListener(
                2,
                this,
                new ScaleRotateListener(),
                frameImage2,
                this
        );
        slotController3 = new CachedImageTouchListener(
                3,
                this,
                new ScaleRotateListener(),
                frameImage3,
                this
        );
        slotController4 = new CachedImageTouchListener(
                4,
                this,
                new ScaleRotateListener(),
                frameImage4,
                this
        );
        // Every slot fills its parent, inset by PixConfig.spacing on all four sides. The value
        // is read here and again only in updateMargins().
        frameParams1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams1.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);

        frameParams2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams2.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);

        frameParams3 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams3.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);

        frameParams4 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams4.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);

        frameParams5 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams5.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);

        frameParams6 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams6.setMargins(
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing,
                PixConfig.spacing);



    }

    /**
     * Only RESULT_OK results are handled, and requestCode is the 1-based slot set by the Yes
     * button. Each case clears the slot's loaded flag, so a later onActivityCreated shows the
     * source bitmap rather than the effect. A null source bitmap leaves the old image in place,
     * and a code outside 1 to 6 matches no case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    FrameLoadState.frame1Loaded = false;
                    if (PixConfig.sourceBitmap != null) {
                        frameImage1.setImageBitmap(PixConfig.sourceBitmap);
                    }
                    frameImage1.invalidate();
                    break;
                case 2:
                    FrameLoadState.frame2Loaded = false;
                    if (PixConfig.sourceBitmap2 != null) {
                        frameImage2.setImageBitmap(PixConfig.sourceBitmap2);
                    }
                    frameImage2.invalidate();
                    break;
                case 3:
                    FrameLoadState.frame3Loaded = false;
                    if (PixConfig.sourceBitmap3 != null) {
                        frameImage3.setImageBitmap(PixConfig.sourceBitmap3);
                    }
                    frameImage3.invalidate();
                    break;
                case 4:
                    FrameLoadState.frame4Loaded = false;
                    if (PixConfig.sourceBitmap4 != null) {
                        frameImage4.setImageBitmap(PixConfig.sourceBitmap4);
                    }
                    frameImage4.invalidate();
                    break;
                case 5:
                    FrameLoadState.frame5Loaded = false;
                    if (PixConfig.sourceBitmap5 != null) {
                        frameImage5.setImageBitmap(PixConfig.sourceBitmap5);
                    }
                    frameImage5.invalidate();
                    break;
                case 6:
                    FrameLoadState.frame6Loaded = false;
                    if (PixConfig.sourceBitmap6 != null) {
                        frameImage6.setImageBitmap(PixConfig.sourceBitmap6);
                        frameImage6.invalidate();
                    }
                    break;
            }
            // System.gc() only requests a collection; it runs after every RESULT_OK, whatever the
            // request code.
            System.gc();
        }


    }

    /**
     * Rebuilds every slot view that exists. A set loaded flag means the slot shows its
     * effectBitmapN; otherwise it shows sourceBitmapN when that is non-null. Null views are
     * skipped, and CENTER_CROP is applied each time, scaling the bitmap to cover the view and
     * cropping the overflow.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (frameImage1 != null) {
            if (FrameLoadState.frame1Loaded) {
                frameImage1.setImageBitmap(PixConfig.effectBitmap);
            } else {
                if (PixConfig.sourceBitmap != null) {
                    frameImage1.setImageBitmap(PixConfig.sourceBitmap);
                }
            }
            frameImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage1.invalidate();
        }

        if (frameImage2 != null) {
            if (FrameLoadState.frame2Loaded) {
                frameImage2.setImageBitmap(PixConfig.effectBitmap2);
            } else {
                if (PixConfig.sourceBitmap2 != null) {
                    frameImage2.setImageBitmap(PixConfig.sourceBitmap2);
                }
            }
            frameImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage2.invalidate();
        }

        if (frameImage3 != null) {
            if (FrameLoadState.frame3Loaded) {
                frameImage3.setImageBitmap(PixConfig.effectBitmap3);
            } else {
                if (PixConfig.sourceBitmap3 != null) {
                    frameImage3.setImageBitmap(PixConfig.sourceBitmap3);
                }
            }
            frameImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage3.invalidate();
        }

        if (frameImage4 != null) {
            if (FrameLoadState.frame4Loaded) {
                frameImage4.setImageBitmap(PixConfig.effectBitmap4);
            } else {
                if (PixConfig.sourceBitmap4 != null) {
                    frameImage4.setImageBitmap(PixConfig.sourceBitmap4);
                }
            }
            frameImage4.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage4.invalidate();
        }

        if (frameImage5 != null) {
            if (FrameLoadState.frame5Loaded) {
                frameImage5.setImageBitmap(PixConfig.effectBitmap5);
            } else {
                if (PixConfig.sourceBitmap5 != null) {
                    frameImage5.setImageBitmap(PixConfig.sourceBitmap5);
                }
            }
            frameImage5.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage5.invalidate();
        }

        if (frameImage6 != null) {
            if (FrameLoadState.frame6Loaded) {
                frameImage6.setImageBitmap(PixConfig.effectBitmap6);
            } else {
                if (PixConfig.sourceBitmap6 != null) {
                    frameImage6.setImageBitmap(PixConfig.sourceBitmap6);
                }
            }
            frameImage6.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameImage6.invalidate();
        }

    }

    /**
     * frameIndex is the 1-based slot, and values outside 1 to 6 do nothing. Setting the flag here
     * is what makes onActivityCreated later restore the effect bitmap instead of the source.
     */
    public void setFrameImage(int frameIndex) {
        switch (frameIndex) {
            case 1:
                FrameLoadState.frame1Loaded = true;
                frameImage1.setImageBitmap(PixConfig.effectBitmap);
                frameImage1.invalidate();
                break;
            case 2:
                FrameLoadState.frame2Loaded = true;
                frameImage2.setImageBitmap(PixConfig.effectBitmap2);
                frameImage2.invalidate();
                break;
            case 3:
                FrameLoadState.frame3Loaded = true;
                frameImage3.setImageBitmap(PixConfig.effectBitmap3);
                frameImage3.invalidate();
                break;
            case 4:
                FrameLoadState.frame4Loaded = true;
                frameImage4.setImageBitmap(PixConfig.effectBitmap4);
                frameImage4.invalidate();
                break;
            case 5:
                FrameLoadState.frame5Loaded = true;
                frameImage5.setImageBitmap(PixConfig.effectBitmap5);
                frameImage5.invalidate();
                break;
            case 6:
                FrameLoadState.frame6Loaded = true;
                frameImage6.setImageBitmap(PixConfig.effectBitmap6);
                frameImage6.invalidate();
                break;
        }
    }

    /**
     * Call after PixConfig.spacing changes. The new value is written into all four margins of each
     * existing slot's params, and requestLayout applies it on the next layout pass. Slots whose
     * ImageView is null are skipped, so their params keep the old spacing.
     */
    public void updateMargins() {
        if (frameImage1 != null) {
            frameParams1.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage1.requestLayout();
        }
        if (frameImage2 != null) {
            frameParams2.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage2.requestLayout();
        }
        if (frameImage3 != null) {
            frameParams3.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage3.requestLayout();
        }
        if (frameImage4 != null) {
            frameParams4.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage4.requestLayout();
        }
        if (frameImage5 != null) {
            frameParams5.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage5.requestLayout();
        }
        if (frameImage6 != null) {
            frameParams6.setMargins(PixConfig.spacing, PixConfig.spacing, PixConfig.spacing, PixConfig.spacing);
            frameImage6.requestLayout();
        }
    }

    /**
     * Holds one step of a two-finger transform as computed by ScaleRotateListener.onTransform;
     * minScale and maxScale copy that listener's bounds.
     */
    private class TransformInfo {
        /**
         * The amount to translate the x axis by in pixels.
         */
        float translateX;
        /**
         * The amount to translate the y axis by in pixels.
         */
        float translateY;
        /**
         * The ratio by which to scale the view around the pivot.
         */
        float scale;
        /**
         * The amount to rotate the view around the pivot in degrees.
         */
        float rotation;
        /**
         * The pivot point x coordinate to rotate and scale the view around.
         */
        float pivotX;
        /**
         * The pivot point y coordinate to rotate and scale the view around.
         */
        float pivotY;

        float minScale;

        float maxScale;
    }

    /**
     * Measures each step against the state captured in onTransformBegin. Because onTransform
     * returns false, the detector keeps its baseline event from the start of the gesture. The
     * scale factor is therefore relative to where the gesture began, just like translation and
     * rotation.
     */
    public class ScaleRotateListener extends
            TwoFingerGestureDetector.GestureListenerAdapter {
        private float startFocusX;
        private float startFocusY;
        private Vector2 startDelta = new Vector2();
        boolean rotateEnabled = true;
        boolean translateEnabled = true;
        boolean scaleEnabled = true;
        /**
         * Default scale bounds of 0.1 to 10, copied into each TransformInfo.
         */
        float minScale = 0.1f;
        float maxScale = 10f;

        @Override
        public boolean onTransformBegin(View view, TwoFingerGestureDetector detector) {
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            // set copies the coordinates because getDelta returns the detector's own vector, which
            // updateVectors overwrites on every event.
            startDelta.set(detector.getDelta());
            return true;
        }

        @Override
        public boolean onTransform(View view, TwoFingerGestureDetector detector) {
            final TransformInfo info = new TransformInfo();
            // A disabled component falls back to its identity value: scale 1, rotation 0,
            // translation 0.
            info.scale = scaleEnabled ? detector.getScaleFactor() : 1f;
            // Rotation in degrees from the pair's starting direction to its current one: a start
            // delta of (100, 0) and a current one of (0, 100) give 90. angleBetween normalizes
            // both vectors in place.
            info.rotation = rotateEnabled ? Vector2.angleBetween(startDelta,
                    detector.getDelta()) : 0f;
            // Translation is the focus movement since begin: a start focus of (100, 100) and a
            // current one of (130, 90) give (30, -10).
            info.translateX = translateEnabled
                    ? detector.getFocusX() - startFocusX : 0f;
            info.translateY = translateEnabled
                    ? detector.getFocusY() - startFocusY : 0f;
            // The pivot stays at the finger midpoint from begin, so scale and rotation are taken
            // around that point.
            info.pivotX = startFocusX;
            info.pivotY = startFocusY;
            info.minScale = minScale;
            info.maxScale = maxScale;

            return false;
        }
    }

    public void onMatrixChanged(int slotIndex, Matrix matrix) {
    }

    /**
     * The plain-gesture callbacks below consume nothing: each returns false or has an empty body.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * position is the 1-based slot number. It is stored before the dialog shows because the Yes
     * button reads selectedFrame.
     */
    @Override
    public void onDoubleTap(int position) {
        selectedFrame = position;
        // Only shows the dialog; the gallery opens only after Yes.
        confirmDialog.show();
    }
}
