/*
 * The radius is one static value shared by every cell, so changing it affects all collage cells at
 * once. Each cell registers a pre-draw listener while attached, compares the radius it last drew
 * with the current static, and invalidates itself when they differ. dispatchDraw then rebuilds one
 * clip path out of a rounded rectangle per child and draws the children inside it.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A collage cell: clips each child to a rectangle with corners of radius cornerRadius, so the
 * grid background shows around the rounded photos.
 */
public class ZoomableRelativeLayout extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener {
    public static float cornerRadius = 15.0F;
    private float drawnRadius;
    private final Path clipPath = new Path();
    private final RectF childRect = new RectF();

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a detached cell is never asked to redraw.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * The corner slider only writes the static, so a changed radius redraws the cell here.
     */
    @Override
    public boolean onPreDraw() {
        // drawnRadius changes only in dispatchDraw, so the check keeps firing until the redraw has
        // happened.
        if (drawnRadius != cornerRadius) {
            invalidate();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawnRadius = cornerRadius;
        clipPath.reset();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds are in this layout's coordinates, the space the canvas uses during
            // dispatchDraw.
            childRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            clipPath.addRoundRect(childRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
