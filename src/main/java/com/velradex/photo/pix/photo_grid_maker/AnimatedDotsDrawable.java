/*
 * Draws three filled dots whose placement and motion come from a subclass: draw hands the three
 * paints to drawDots, and createAnimators supplies the animators the first time start runs. Update
 * listeners are kept in a map by registerUpdateListener and attached only when the animators
 * start, because stop strips every listener from a started animator. Bounds are copied on each
 * bounds change and read back through getBoundsWidth and getBoundsHeight, which report zero until
 * the first change.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AnimatedDotsDrawable extends Drawable implements Animatable {

    /**
     * Gap in pixels that subclasses keep between neighbouring dots and around the edges when
     * laying them out.
     */
    public static final int CIRCLE_PADDING = 5;

    private ArrayList<ValueAnimator> animators;
    /**
     * Listeners are held here rather than only on the animators so that start can attach them
     * again after stop has removed them.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Set once createAnimators has run, so it is called at most once per instance, even when it
     * returned null.
     */
    private boolean initialized;
    private int alpha = 255;
    private Rect bounds = EMPTY_BOUNDS;
    /**
     * Each dot has its own paint so its colour can be set separately; all three begin as
     * anti-aliased white fill.
     */
    private Paint firstPaint = new Paint();
    private Paint secondPaint = new Paint();
    private Paint thirdPaint = new Paint();

    public AnimatedDotsDrawable() {
        firstPaint.setColor(Color.WHITE);
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setAntiAlias(true);

        secondPaint.setColor(Color.WHITE);
        secondPaint.setStyle(Paint.Style.FILL);
        secondPaint.setAntiAlias(true);

        thirdPaint.setColor(Color.WHITE);
        thirdPaint.setStyle(Paint.Style.FILL);
        thirdPaint.setAntiAlias(true);
    }

    public void setFirstColor(int color) {
        firstPaint.setColor(color);
    }

    void setSecondColor(int color) {
        secondPaint.setColor(color);
    }

    void setThirdColor(int color) {
        thirdPaint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        drawDots(canvas, firstPaint, secondPaint, thirdPaint);
    }

    public abstract void drawDots(Canvas canvas, Paint firstPaint, Paint secondPaint, Paint thirdPaint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    /**
     * Builds the animators on first use and starts them unless the first one is already started,
     * then invalidates so a frame is drawn; if createAnimators returned null, nothing happens now
     * or on later calls.
     */
    @Override
    public void start() {
        ensureAnimators();

        if (animators == null) {
            return;
        }

        if (!hasStartedAnimator()) {
            startAnimators();

            invalidateSelf();
        }
    }

    /**
     * Each registered listener is attached before its animator starts, so the subclass receives
     * values from the first frame.
     */
    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    /**
     * Listeners are removed before end is called, so the jump to the final value that end performs
     * is not passed on to the subclass; a later start runs the animators from the beginning.
     */
    private void cancelAnimators() {
        if (animators == null) {
            return;
        }

        for (ValueAnimator animator : animators) {
            if (animator != null && animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    /**
     * The flag makes this idempotent, so start can call it every time without rebuilding the
     * animators.
     */
    private void ensureAnimators() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    @Override
    public void stop() {
        cancelAnimators();
    }

    // Only the first animator's state is checked.
    private boolean hasStartedAnimator() {
        Iterator<ValueAnimator> iterator = animators.iterator();
        return iterator.hasNext() ? iterator.next().isStarted() : false;
    }

    @Override
    public boolean isRunning() {
        // Before the first start there are no animators yet.
        if (animators == null) {
            return false;
        }
        Iterator<ValueAnimator> iterator = animators.iterator();
        return iterator.hasNext() ? iterator.next().isRunning() : false;
    }

    /**
     * Maps an animator to the listener that start will attach; a second call for the same animator
     * replaces the earlier listener. Subclasses call this from createAnimators.
     */
    void registerUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyBounds(bounds);
    }

    private void applyBounds(Rect bounds) {
        storeBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * A new Rect is built from the four edges so the stored bounds do not share the object passed
     * in.
     */
    private void storeBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    /**
     * Lets subclasses request a redraw, as the bouncing dots' update listener does on every
     * animation frame.
     */
    void refresh() {
        invalidateSelf();
    }

    public int getBoundsWidth() {
        return bounds.width();
    }

    public int getBoundsHeight() {
        return bounds.height();
    }

    /**
     * All coordinates are zero, so the width and height reported before the first bounds change
     * are 0.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();

}
