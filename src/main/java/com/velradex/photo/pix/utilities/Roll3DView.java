/*
 * Holds a list of bitmaps and animates from the current one to a neighbour as a turning cube. roll
 * moves currentIndex with wrap-around, remembers the previous index and the direction, and runs a
 * 600 ms animator. onDraw reads the animated angle and, for each slice, draws both faces through
 * perspective matrices from faceMatrix. Each slice's angle lags the one before by its delay.
 * drawFace fits each bitmap into the view and clips it to the slice. currentIndex is static, so
 * every instance shares it.
 */
package com.velradex.photo.pix.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its bitmaps and rolls to the next or previous one as a turning cube, cut into
 * partNumber slices that turn one after another. Direction 0 turns about the vertical axis,
 * 1 about the horizontal one.
 */
public class Roll3DView extends View {

    /** Index of the bitmap on screen. */
    public static int currentIndex = 0;

    /**
     * Degrees by which each slice lags the one before. With 4 slices the animator runs from 0 to
     * 150, and slice 3 turns between 60 and 150.
     */
    private static final float SLICE_DELAY = 20f;

    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * With zero or fewer slices, nothing is drawn while a roll is running.
     */
    private int partNumber = 1;
    private int rollDirection = 0;
    /**
     * previousIndex and forward are read only while the animator is non-null.
     */
    private int previousIndex;
    private boolean forward;
    private float rollDegree;
    private ValueAnimator animator;

    public Roll3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        invalidate();
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
        invalidate();
    }

    public void setRollDirection(int rollDirection) {
        this.rollDirection = rollDirection;
    }

    public void showNext() {
        roll(1);
    }

    public void showPrevious() {
        roll(-1);
    }

    private void roll(int step) {
        // With fewer than two bitmaps there is nothing to roll to.
        if (bitmaps.size() < 2)
            return;
        if (animator != null)
            animator.end();
        previousIndex = currentIndex;
        // Adding the size before taking the modulo keeps a backward step from index 0 in range:
        // with 5 bitmaps, (0 - 1 + 5) % 5 = 4.
        currentIndex = (currentIndex + step + bitmaps.size()) % bitmaps.size();
        forward = step > 0;
        animator = ValueAnimator.ofFloat(0f, 90f + (partNumber - 1) * SLICE_DELAY);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rollDegree = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // currentIndex may have been set by another instance with a longer list; in that case
        // nothing is drawn.
        if (currentIndex < 0 || currentIndex >= bitmaps.size())
            return;
        int w = getWidth();
        int h = getHeight();
        if (animator == null) {
            drawFace(canvas, bitmaps.get(currentIndex), new Matrix(), 0, 0, w, h);
            return;
        }
        for (int i = 0; i < partNumber; i++) {
            // Each slice's own angle, clamped to 0..90. At rollDegree 70 the slices stand at 70,
            // 50, 30 and 10.
            float degree = Math.max(0f, Math.min(90f, rollDegree - i * SLICE_DELAY));
            // Direction 0 cuts full-width bands stacked top to bottom; direction 1 cuts
            // full-height strips side by side.
            float left = rollDirection == 0 ? 0 : w * i / (float) partNumber;
            float top = rollDirection == 0 ? h * i / (float) partNumber : 0;
            float right = rollDirection == 0 ? w : w * (i + 1) / (float) partNumber;
            float bottom = rollDirection == 0 ? h * (i + 1) / (float) partNumber : h;
            // The shared edge of the two faces moves across the view while both turn about it.
            float size = rollDirection == 0 ? w : h;
            // Going forward, the edge moves from size down to 0 as the angle goes from 0 to 90;
            // going backward it moves from 0 up to size. With a width of 400, forward at 45
            // degrees, the edge is at 200.
            float edge = forward ? size * (1 - degree / 90f) : size * degree / 90f;
            float sign = forward ? 1 : -1;
            // The face turned further away is drawn first, so the nearer one covers it.
            if (degree >= 45f)
                drawFace(canvas, bitmaps.get(previousIndex), faceMatrix(sign * degree, forward ? size : 0, edge), left, top, right, bottom);
            // The incoming face turns by degree - 90: it starts turned fully away and lies flat at
            // 90. It pivots on the side opposite the old face's pivot, and both pivot lines sit at
            // the same edge.
            drawFace(canvas, bitmaps.get(currentIndex), faceMatrix(sign * (degree - 90f), forward ? 0 : size, edge), left, top, right, bottom);
            if (degree < 45f)
                drawFace(canvas, bitmaps.get(previousIndex), faceMatrix(sign * degree, forward ? size : 0, edge), left, top, right, bottom);
        }
    }

    /**
     * Turns the view-sized face by degree about its line at pivot, moves that line to edge, and
     * projects it in perspective; null when the face is seen edge-on.
     */
    private Matrix faceMatrix(float degree, float pivot, float edge) {
        float w = getWidth();
        float h = getHeight();
        // The camera distance is twice the longer side; a point pushed back by z is scaled by
        // depth/(depth+z).
        float depth = 2 * Math.max(w, h);
        double angle = Math.toRadians(degree);
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float along = rollDirection == 0 ? src[i] : src[i + 1];
            // Cosine shortens the face toward its pivot line, and that line is then moved to edge.
            float moved = edge + (float) ((along - pivot) * Math.cos(angle));
            // Depth gained by the turn. For example, with pivot 400 at 60 degrees, the corner at 0
            // moves to edge - 200 and recedes by about 346.
            float z = (float) ((pivot - along) * Math.sin(angle));
            float x = rollDirection == 0 ? moved : src[i];
            float y = rollDirection == 0 ? src[i + 1] : moved;
            // The perspective shrinks points toward the centre of the view.
            dst[i] = w / 2 + (x - w / 2) * depth / (depth + z);
            dst[i + 1] = h / 2 + (y - h / 2) * depth / (depth + z);
        }
        Matrix matrix = new Matrix();
        // setPolyToPoly returns false when the four points cannot be mapped, and drawFace skips a
        // null matrix.
        return matrix.setPolyToPoly(src, 0, dst, 0, 4) ? matrix : null;
    }

    /** Draws the part of the bitmap, fitted into the view, that falls in one slice, through the matrix. */
    private void drawFace(Canvas canvas, Bitmap bitmap, Matrix faceMatrix, float left, float top, float right, float bottom) {
        if (faceMatrix == null || bitmap == null)
            return;
        // Fit scale: a 1000x500 bitmap in a 400x400 view gets scale 0.4, is drawn at 400x200, and
        // y0 is 100.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float x0 = (getWidth() - bitmap.getWidth() * scale) / 2;
        float y0 = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF dst = new RectF(x0, y0, getWidth() - x0, getHeight() - y0);
        // intersect clips the fitted rectangle to the slice and returns false when they do not
        // overlap, such as a slice lying entirely in the letterbox.
        if (!dst.intersect(left, top, right, bottom))
            return;
        // Maps the clipped rectangle back to bitmap pixels, so only the slice's share of the image
        // is drawn.
        Rect src = new Rect(Math.round((dst.left - x0) / scale), Math.round((dst.top - y0) / scale),
                Math.round((dst.right - x0) / scale), Math.round((dst.bottom - y0) / scale));
        canvas.save();
        // save and restore keep the face matrix from affecting the next slice or face.
        canvas.concat(faceMatrix);
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }
}
