/*
 * Base view for buttons that draw a touch ripple and run their click listener only once the ripple
 * has finished. onTouchEvent records the finger and sets the starting radius to a third of the
 * height, and lifting the finger nudges the radius past that. From then on, each makeRippleBitmap
 * call from a subclass's drawing paints the circle and grows it by rippleSpeed. When the radius
 * reaches the width, the ripple resets and the listener runs. The constructor applies the defaults
 * before the subclass's setAttributes.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.R;

/**
 * Base of the rectangular ripple buttons: a touch starts a circle at the finger that grows on
 * each frame the subclass draws; when it has covered the button, the click listener runs.
 */
public abstract class RippleButton extends RelativeLayout {

    int minWidth;
    int minHeight;
    int background;
    int backgroundColor = Color.parseColor("#1E88E5");
    int rippleColor = Color.argb(128, 0, 0, 0);
    float rippleSpeed = 10f;
    /**
     * -1 in rippleX and rippleY means no ripple is active.
     */
    float rippleX = -1;
    float rippleY = -1;
    float radius = -1;
    /**
     * The listener is kept here instead of being passed to View, so View's own click handling
     * never runs it; only makeRippleBitmap calls it.
     */
    OnClickListener onClickListener;

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultProperties();
        setAttributes(attrs);
    }

    /** Applies minWidth and minHeight (dp) and the background drawable, tinted. */
    protected void setDefaultProperties() {
        setMinimumWidth(PixConfig.dpToPx(minWidth, getResources()));
        setMinimumHeight(PixConfig.dpToPx(minHeight, getResources()));
        if (background != 0)
            setBackgroundResource(background);
        setBackgroundColor(backgroundColor);
    }

    protected abstract void setAttributes(AttributeSet attrs);

    /** Tints the shape of the background layer-list, and makes the ripple a darker shade. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        Drawable drawable = getBackground();
        // For a layer-list background only the shape_background layer is recoloured. mutate stops
        // the change from reaching other views that share the drawable.
        if (drawable instanceof LayerDrawable) {
            Drawable shape = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.shape_background);
            if (shape instanceof GradientDrawable)
                ((GradientDrawable) shape.mutate()).setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
        // The ripple is the background darkened by 30 in each channel, floored at 0, at half
        // alpha: red 100, green 150, blue 200 gives 70, 120, 170.
        rippleColor = Color.argb(128, Math.max(Color.red(color) - 30, 0),
                Math.max(Color.green(color) - 30, 0), Math.max(Color.blue(color) - 30, 0));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A finger outside the bounds cancels the ripple, so lifting there does not click.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                    rippleX = -1;
                    rippleY = -1;
                } else {
                    // Each down or move inside the bounds resets the radius to a third of the
                    // height, so the circle does not grow while the finger is held.
                    radius = getHeight() / 3f;
                    rippleX = event.getX();
                    rippleY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // From here the circle grows on each frame, and the click runs when it ends.
                if (rippleX != -1)
                    radius++;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                rippleX = -1;
                rippleY = -1;
                invalidate();
                break;
        }
        // Every event is consumed, so the moves and the final up keep arriving.
        return true;
    }

    /** The ripple circle on a bitmap 6dp narrower and 7dp lower than the button. */
    public Bitmap makeRippleBitmap() {
        // The view must be more than 6 dp wide and 7 dp high, otherwise createBitmap gets a
        // non-positive size.
        Bitmap output = Bitmap.createBitmap(getWidth() - PixConfig.dpToPx(6, getResources()),
                getHeight() - PixConfig.dpToPx(7, getResources()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(rippleColor);
        canvas.drawCircle(rippleX, rippleY, radius, paint);
        // Growth starts only once the radius is past its starting value, which happens after
        // ACTION_UP. With height 90, width 300 and speed 10, the radius goes 31, 41, and so on,
        // and the click runs on the 27th call.
        if (radius > getHeight() / 3f)
            radius += rippleSpeed;
        // Resetting the radius to its starting value stops any further growth until the next
        // release.
        if (radius >= getWidth()) {
            rippleX = -1;
            rippleY = -1;
            radius = getHeight() / 3f;
            if (onClickListener != null)
                onClickListener.onClick(this);
        }
        return output;
    }
}
