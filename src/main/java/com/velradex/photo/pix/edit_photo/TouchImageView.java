/*
 * Keeps its own zoom matrix apart from the ImageView's image matrix and concatenates it onto the
 * canvas before the normal drawing, so the view's scale type still fits the picture first.
 * onTouchEvent feeds every event to a ScaleGestureDetector and then handles dragging itself; the
 * shared state field tells the two apart, with ZOOM set by the detector and DRAG by a first finger
 * down. After every change keepInBounds pulls the translation back so the scaled content still
 * covers the view.
 */
package com.velradex.photo.pix.edit_photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.velradex.photo.pix.edit_photo.gesture.GestureState;

/**
 * The photo on the edit screen. Once setTouchHelper has given it a TouchHelper, one finger drags
 * and two fingers pinch-zoom the picture between 1x and 4x; the zoom is drawn over the view's own
 * fit, and the picture never leaves the view's bounds.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4.0f;
    /**
     * Starts as identity; only postScale and postTranslate ever change it, so it never rotates or
     * skews and MSCALE_X alone gives the zoom.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Last pointer position, so each move translates by the distance since the previous event
     * rather than since the down.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private GestureState state = GestureState.NONE;
    private TouchHelper touchHelper;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                state = GestureState.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = matrixValue(Matrix.MSCALE_X);
                // Clamps the step so the total stays within 1 to 4: at scale 3 a pinch factor of 2
                // is cut to 4/3, and at scale 1.2 a factor of 0.5 is raised to 1/1.2.
                float factor = Math.max(1.0f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // Scaling around the focal point keeps the spot between the fingers fixed on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
    }

    public void setTouchHelper(TouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a helper the view behaves as a plain ImageView, so no zoom or drag happens until
        // setTouchHelper is called.
        if (touchHelper == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first so it can switch state to ZOOM during a pinch, which
        // keeps the DRAG branch below from moving the picture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchHelper.releaseStickers();
                last.set(event.getX(), event.getY());
                // Every gesture starts as a drag; a second finger turns it into ZOOM through
                // onScaleBegin.
                state = GestureState.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == GestureState.DRAG) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture, so the finger still down does not drag
                // until the next first down.
                state = GestureState.NONE;
                break;
        }
        invalidate();
        // Claiming every event keeps later move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    private float matrixValue(int index) {
        // Reads one entry of the 3x3 matrix; the Matrix index constants name its row-major
        // positions.
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[index];
    }

    /**
     * At scale s the translation must lie between size * (1 - s) and 0 on each axis.
     */
    private void keepInBounds() {
        float scale = matrixValue(Matrix.MSCALE_X);
        float x = matrixValue(Matrix.MTRANS_X);
        float y = matrixValue(Matrix.MTRANS_Y);
        // For a 1000 px wide view at scale 2 the allowed range is -1000 to 0, so x = 50 gives dx =
        // -50 and x = -1200 gives dx = 200; at scale 1 the range collapses to 0.
        float dx = Math.min(0, Math.max(getWidth() * (1 - scale), x)) - x;
        float dy = Math.min(0, Math.max(getHeight() * (1 - scale), y)) - y;
        zoomMatrix.postTranslate(dx, dy);
    }
}
