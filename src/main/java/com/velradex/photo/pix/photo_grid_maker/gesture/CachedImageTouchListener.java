/*
 * Turns one-finger drags and two-finger pinch-and-rotate gestures on a collage slot into a Matrix
 * and reports it to the host fragment after each event. It never sets the matrix on the view
 * itself. Each gesture starts from a copy in savedMatrix, so the transforms build up across
 * gestures. For slots after the first, a touch-down on a fully transparent pixel is refused by
 * reading the view's drawing cache. Every event also goes to a TwoFingerGestureDetector and, while
 * that detector is idle, to a GestureDetector that reports double taps.
 */
package com.velradex.photo.pix.photo_grid_maker.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velradex.photo.pix.photo_grid_maker.CollageActivity;
import com.velradex.photo.pix.photo_grid_maker.GridMakerFragment;
import com.velradex.photo.pix.photo_grid_maker.TwoFingerGestureDetector;
import com.velradex.photo.pix.photo_grid_maker.callback.DoubleTapListener;

public class CachedImageTouchListener implements View.OnTouchListener {

    private final ImageView imageView;
    private final int position;
    private final Matrix savedMatrix;
    private final Matrix matrix;
    private final TwoFingerGestureDetector helper;
    private final GridMakerFragment host;
    private final GestureDetector gestureDetector;

    //Touch mode
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * ACTION_DOWN sets DRAG, ACTION_POINTER_DOWN sets ZOOM and ACTION_POINTER_UP sets NONE.
     * ACTION_UP is not handled, so the next ACTION_DOWN resets the mode.
     */
    private int touchMode = NONE;

    /**
     * Non-null only during a two-finger gesture; MOVE uses it to decide whether to add rotation.
     */
    private float[] pointerCoords = null;

    private float startAngle = 0;
    private PointF lastTouch = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Replaced on every POINTER_DOWN; MOVE divides the new finger distance by it.
     */
    private float startSpacing = 1;

    public CachedImageTouchListener(final int position, final GridMakerFragment host, GridMakerFragment.ScaleRotateListener listener, ImageView imageView, final DoubleTapListener doubleTapListener) {
        helper = new TwoFingerGestureDetector(listener);
        this.imageView = imageView;
        matrix = new Matrix();
        this.position = position;
        savedMatrix = new Matrix();
        this.host = host;
        // The host acts as the gesture listener, so GridMakerFragment must implement
        // GestureDetector.OnGestureListener.
        gestureDetector = new GestureDetector(host);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Reports the 1-based slot number, not a list index.
                doubleTapListener.onDoubleTap(position);


                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    //Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // For example, fingers at (0,0) and (30,40) give a spacing of 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //Scaling pivot: the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        // For example, fingers at (0,0) and (30,40) give a pivot of (15,20).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // isActive is read before the helper sees this event, so it reflects the earlier events.
        // While it is true, the GestureDetector misses the event and cannot report taps.
        boolean retVal = helper.isActive();
        if (!retVal) {
            retVal = gestureDetector.onTouchEvent(event);
        }

        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //ignore touches on transparent pixels of every frame after the first
                try {
                    // getPixel returns 0 only for a fully transparent pixel. Returning false
                    // leaves the gesture unconsumed, so later events can reach views underneath,
                    // and skips the host update and the helper. If this check throws, for example
                    // when the cache is null or the point lies outside the bitmap, the error is
                    // printed and the touch goes on as usual.
                    if (position > 1) {
                        imageView.buildDrawingCache();
                        if (imageView.getDrawingCache().getPixel((int) event.getX(), (int) event.getY()) == 0)
                            return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CollageActivity.hideStickerEdit();

                // A static field, so the activity sees this slot as the active one.
                CollageActivity.selectedSlot = position;

                // Each drag starts from the current matrix, so the new offset adds to earlier
                // moves.
                savedMatrix.set(matrix);
                //get the touch point
                lastTouch.set(event.getX(), event.getY());
                touchMode = DRAG;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //calculate the starting distance
                startSpacing = spacing(event);
                //save the current matrix, so a drag made so far is kept
                savedMatrix.set(matrix);
                //get the mid point of the gesture
                midPoint(midPoint, event);
                touchMode = ZOOM;
                // Holds finger 0 x, finger 1 x, finger 0 y and finger 1 y, in that order. Only its
                // being non-null is checked later.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                startAngle = angle(event);

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    //translation
                    matrix.set(savedMatrix);
                    // The offset is measured from the touch-down point and applied to savedMatrix,
                    // so it does not add up between moves. For example, a down at (100,100) and a
                    // move to (130,90) translate by (30,-10).
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                } else if (touchMode == ZOOM && event.getPointerCount() == 2) {
                    //scaling
                    float newDistance = spacing(event);
                    matrix.set(savedMatrix);
                    // Below 10 px, scaling is skipped but the matrix still resets to savedMatrix.
                    // For example, a start spacing of 100 and a current spacing of 150 give a
                    // scale of 1.5 about the midpoint saved at POINTER_DOWN.
                    if (newDistance > 10f) {
                        float scale = newDistance / startSpacing;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords != null) {
                        float newAngle = angle(event);
                        float angle = newAngle - startAngle;
                        // The rotation is the angle change since POINTER_DOWN, about the view
                        // centre; the centre uses integer halves, so a width of 301 pivots at 150.
                        matrix.postRotate(angle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends both zoom and drag, so the finger that stays down
                // moves nothing until the next ACTION_DOWN.
                touchMode = NONE;
                pointerCoords = null;
                break;
        }


        //Inform host of changes
        host.onMatrixChanged(position, matrix);

        // The helper is fed every event here, so it also sees the end of a gesture that made it
        // active.
        return helper.onTouchEvent(view, event) || retVal;
    }

    /**
     * Calculate the degree to be rotated by.
     *
     * @return Degrees
     */
    public float angle(MotionEvent event) {
        // atan2 of finger 0 minus finger 1, from -180 to 180 degrees. For example, fingers at
        // (0,0) and (10,10) give atan2(-10,-10), which is -135.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}
