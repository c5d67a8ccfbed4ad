/*
 * Shows one bitmap through a single Matrix that maps bitmap coordinates to view coordinates, and
 * drawing, hit tests and handle positions all go through it. On the first draw after the view has
 * a size, the bitmap is scaled down and centred. A touch picks a mode: the delete handle at the
 * top-left corner, the resize handle at the bottom-right, or a drag inside the mapped bitmap. A
 * second finger during a drag turns it into a pinch. Resizes and pinches rebuild the matrix from
 * savedMatrix, captured when the gesture starts, so rounding does not accumulate across moves.
 */
package com.velradex.photo.pix.utilities.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velradex.photo.pix.R;

/**
 * One image sticker laid over a whole layout. A drag moves it, the corner handle or two fingers
 * scale and rotate it, and the delete handle reports onDeleteClick. The frame and the handles show
 * only in edit mode; touches outside the sticker pass on to the views below.
 */
public class StickerView extends ImageView {
    /**
     * NONE means no gesture; the other modes select how ACTION_MOVE changes the matrix.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2, PINCH = 3;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of the matrix taken when a gesture starts; transform always begins from it.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Bitmap deleteIcon;
    private final Bitmap resizeIcon;
    private final Paint framePaint = new Paint();
    private boolean inEdit;
    /**
     * Stays false until the first draw with a measured width places the bitmap. setBitmap clears
     * it, so a new bitmap is placed afresh.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY, pivotX, pivotY, startDistance, startAngle;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setAntiAlias(true);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Corners of the sticker on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (!placed && getWidth() > 0) {
            // Starts centred, shrunk to at most 60% of the view.
            float scale = Math.min(1f, Math.min(getWidth() * 0.6f / bitmap.getWidth(), getHeight() * 0.6f / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the frame: at i = 6 it joins the bottom-left corner back to
                // the top-left one.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            // The handles are centred on the top-left and bottom-right corners, the same points
            // onTouchEvent tests against.
            canvas.drawBitmap(deleteIcon, p[0] - deleteIcon.getWidth() / 2, p[1] - deleteIcon.getHeight() / 2, null);
            canvas.drawBitmap(resizeIcon, p[4] - resizeIcon.getWidth() / 2, p[5] - resizeIcon.getHeight() / 2, null);
        }
    }

    private boolean onIcon(Bitmap icon, float cx, float cy, MotionEvent event) {
        // The hit box is the icon's own size centred on the corner and is not rotated with the
        // sticker.
        return Math.abs(event.getX() - cx) <= icon.getWidth() / 2 && Math.abs(event.getY() - cy) <= icon.getHeight() / 2;
    }

    private boolean onSticker(MotionEvent event) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap space makes the test follow any rotation and scaling.
        matrix.invert(inverse);
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap, touches pass to the views below.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // The delete handle is tested first and only in edit mode. It consumes the down
                // without starting a gesture, so no later move changes the matrix.
                if (inEdit && onIcon(deleteIcon, p[0], p[1], event)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && onIcon(resizeIcon, p[4], p[5], event)) {
                    mode = RESIZE;
                    // The pivot is the sticker's centre, the midpoint of opposite corners, so
                    // dragging the handle scales and rotates about the centre.
                    pivotX = (p[0] + p[4]) / 2;
                    pivotY = (p[1] + p[5]) / 2;
                    startDistance = distance(event.getX() - pivotX, event.getY() - pivotY);
                    startAngle = angle(event.getX() - pivotX, event.getY() - pivotY);
                } else if (onSticker(event)) {
                    mode = DRAG;
                } else {
                    // Returning false for a down outside the sticker passes the whole gesture to
                    // the views below.
                    return false;
                }
                // Saved for every mode, and onEdit fires once per gesture that starts on the
                // sticker.
                savedMatrix.set(matrix);
                lastX = event.getX();
                lastY = event.getY();
                if (operationListener != null) {
                    operationListener.onEdit(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only from a drag with exactly two fingers; during a resize, extra
                // fingers are ignored.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    savedMatrix.set(matrix);
                    // The pivot is the midpoint between the two fingers when the second one lands,
                    // and it stays fixed for the rest of the pinch.
                    pivotX = (event.getX(0) + event.getX(1)) / 2;
                    pivotY = (event.getY(0) + event.getY(1)) / 2;
                    startDistance = distance(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    startAngle = angle(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A drag is applied incrementally, moving by the change since the previous
                    // event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == RESIZE) {
                    transform(event.getX() - pivotX, event.getY() - pivotY);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    // The vector runs between pointer indexes 0 and 1 as they are now.
                    transform(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture, so after a pinch the remaining finger does
                // not drag until a new down.
                mode = NONE;
                return true;
        }
        return true;
    }

    /**
     * Scales and rotates the saved matrix about the pivot by how the vector (dx, dy) changed since
     * the gesture started.
     */
    private void transform(float dx, float dy) {
        float distance = distance(dx, dy);
        // Vectors under 10 px would give erratic ratios and angles, so the matrix keeps its last
        // value. Growing from 100 px to 150 px while turning 30 degrees gives scale 1.5 and a
        // rotation of 30 about the pivot.
        if (startDistance < 10f || distance < 10f) {
            return;
        }
        matrix.set(savedMatrix);
        matrix.postScale(distance / startDistance, distance / startDistance, pivotX, pivotY);
        matrix.postRotate(angle(dx, dy) - startAngle, pivotX, pivotY);
    }

    private static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float dx, float dy) {
        // atan2 gives -180..180 degrees. A difference that crosses the wrap, such as -350, rotates
        // the same as +10.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }
}
