/*
 * Same drag, pinch and rotate handling as CachedImageTouchListener, but the resulting matrix is
 * set on the ImageView after every event and also reported to the host fragment. On the first
 * touch it copies the view's current image matrix and switches the view to MATRIX scale type, so
 * the picture keeps its place instead of jumping. It has no transparent-pixel check, and it feeds
 * the TwoFingerGestureDetector before reading whether that detector is active.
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

public class ImageTouchListener implements View.OnTouchListener {

  private final ImageView imageView;
  private final int position;
  private final Matrix savedMatrix;
  private final Matrix matrix;
  private final TwoFingerGestureDetector helper;
  private final GridMakerFragment host;
  private final GestureDetector gestureDetector;

  /**
   * Makes the seeding from the view's own matrix happen only once per listener.
   */
  private boolean scaleTypeSet = false;

  //Touch mode
  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;
  private int touchMode = NONE;

  private float[] pointerCoords = null;

  private float startAngle = 0;
  private PointF lastTouch = new PointF();
  private PointF midPoint = new PointF();
  private float startSpacing = 1;

  public ImageTouchListener(final int position, final GridMakerFragment host, GridMakerFragment.ScaleRotateListener listener, ImageView imageView, final DoubleTapListener doubleTapListener) {
    helper = new TwoFingerGestureDetector(listener);
    this.imageView = imageView;
    matrix = new Matrix();
    this.position = position;
    savedMatrix = new Matrix();
    this.host = host;
    gestureDetector = new GestureDetector(host);
    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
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
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  //Scaling pivot: the mid point of the first two fingers
  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    ImageView view1 = (ImageView) view;
    // Feeding the helper first means isActive below already reflects this event.
    helper.onTouchEvent(view1, event);

    boolean retVal = helper.isActive();
    if (!retVal) {
      retVal = gestureDetector.onTouchEvent(event);
    }

    // Handle touch events here...
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        //on first touch, start from the view's current image matrix
        if (!scaleTypeSet) {
          // getImageMatrix holds the transform the earlier scale type produced; copying it before
          // switching to MATRIX keeps the image where it was drawn.
          matrix.set(imageView.getImageMatrix());
          imageView.setScaleType(ImageView.ScaleType.MATRIX);
          scaleTypeSet = true;
        }
        CollageActivity.hideStickerEdit();

        CollageActivity.selectedSlot = position;

        savedMatrix.set(matrix);
        //get the touch point
        lastTouch.set(event.getX(), event.getY());
        touchMode = DRAG;
        pointerCoords = null;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        //calculate the starting distance
        startSpacing = spacing(event);
        //save the current matrix
        savedMatrix.set(matrix);
        //get the mid point of the gesture
        midPoint(midPoint, event);
        touchMode = ZOOM;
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
          // For example, a down at (50,50) and a move to (80,60) translate savedMatrix by (30,10).
          matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
        } else if (touchMode == ZOOM && event.getPointerCount() == 2) {
          //scaling
          float newDistance = spacing(event);
          matrix.set(savedMatrix);
          // For example, a start spacing of 200 and a current spacing of 100 give a scale of 0.5;
          // below 10 px the scale step is skipped.
          if (newDistance > 10f) {
            float scale = newDistance / startSpacing;
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
          }

          if (pointerCoords != null) {
            float newAngle = angle(event);
            float angle = newAngle - startAngle;
            // The pivot is the centre of imageView, which is the same view the listener is
            // attached to in GridFragment.
            matrix.postRotate(angle, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        touchMode = NONE;
        pointerCoords = null;
        break;
    }
    // The listener must be attached to an ImageView, or the cast above fails. The matrix is
    // applied on every event, including DOWN and POINTER_UP.
    view1.setImageMatrix(matrix);


    //Inform host of changes
    host.onMatrixChanged(position, matrix);

    // Redraws with the newly set matrix.
    view1.invalidate();

    // When retVal is false, this call hands the same event to the helper a second time.
    return retVal || helper.onTouchEvent(view1, event);
  }

  /**
   * Calculate the degree to be rotated by.
   *
   * @return Degrees
   */
  public float angle(MotionEvent event) {
    // Returns the angle of the line from finger 1 to finger 0, from -180 to 180 degrees. For
    // example, deltas of (10,0) give 0 and (0,10) give 90.
    double delta_x = (event.getX(0) - event.getX(1));
    double delta_y = (event.getY(0) - event.getY(1));
    double radians = Math.atan2(delta_y, delta_x);
    return (float) Math.toDegrees(radians);
  }
}
