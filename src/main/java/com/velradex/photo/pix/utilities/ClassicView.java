/*
 * Draws one string twice, with a fill paint and an outline paint, under a touch-controlled matrix.
 * One finger drags the text; two fingers scale it about their midpoint and rotate it about the
 * view center. Each gesture copies matrix into savedMatrix when it starts, and every move rebuilds
 * matrix from that copy, so transforms are measured from the gesture start rather than added per
 * event. setTextStyle replaces font, colors, stroke and shadow, and the back key goes to the host
 * Context.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ClassicView extends View
{
    Typeface typeface;
    int textWidth;
    int textHeight;
    public int screenWidth;
    public int screenHeight;
    private KeyBackListener keyListener;
    private float startAngle;
    public Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    Matrix displayMatrix = new Matrix();
    /**
     * The state becomes stateDrag when the first finger goes down and statePinch when a second
     * pointer arrives. It returns to stateIdle when any non-primary pointer lifts.
     */
    final int stateIdle = 0;
    final int stateDrag = 1;
    final int statePinch = 2;
    int touchState = stateIdle;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing in pixels when the pinch began; the scale factor divides by it.
     */
    float initialDistance = 1f;
    float[] pointerCoords = null;
    public String text = "";
    private Paint strokePaint;
    private Paint fillPaint;
    private int strokeWidth;
    private int shadowColor = 0;
    /**
     * As ARGB ints, -1 is opaque white, 1 has alpha 0 and 0 is fully transparent, so the outline
     * and shadow are invisible until setTextStyle runs.
     */
    private int fillColor = -1;
    private int strokeColor = 1;
    private float alpha=1f;

    public ClassicView(Context context) {
        super(context);
        init(context);
    }

    public ClassicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }
    private void init(Context context) {
        initPaints(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The view must have focus for onKeyDown to receive the back key.
        requestFocus();
        // Throws ClassCastException unless the context implements KeyBackListener.
        keyListener=(KeyBackListener) context;

    }
    void initPaints(Context mContext) {
        setAlpha(alpha);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // typeface is still null here, which Paint treats as the default typeface.
        fillPaint.setTypeface(typeface);
        fillPaint.setColor(fillColor);
        fillPaint.setTextSize(100);
        fillPaint.setShadowLayer(0, 0,0, shadowColor);
        strokePaint = new Paint();
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize(100);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShadowLayer(0, 0, 0, shadowColor);

        Paint mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.argb(100, 100, 100, 100));
        mBackgroundPaint.setAntiAlias(true);


        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is ignored; returning true keeps every event of the gesture coming
        // to this view.
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchState = stateDrag;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger also lands here, restarting the pinch from pointers 0 and 1 and
                // the current matrix.
                initialDistance = getSpacing(event);
                savedMatrix.set(matrix);
                calculateMidPoint(midPoint, event);
                touchState = statePinch;
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = getAngle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the gesture; the remaining finger does not
                // drag until a new ACTION_DOWN.
                touchState = stateIdle;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == stateDrag) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(
                            event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                    displayMatrix.set(matrix);
                } else if (touchState == statePinch && 2 == event.getPointerCount()) {
                    float currentDistance = getSpacing(event);
                    matrix.set(savedMatrix);
                    // Below 10 pixels of spacing the scale step is skipped and only rotation
                    // applies. Otherwise spacing going from 200 to 300, for example, gives a
                    // factor of 1.5.
                    if (currentDistance > 10f) {
                        float scaleAmount = currentDistance / initialDistance;
                        matrix.postScale(
                                scaleAmount, scaleAmount,
                                midPoint.x, midPoint.y);
                    }
                    if (null != pointerCoords) {
                        float angle = getAngle(event) - startAngle;
                        // Rotation pivots on the view center, not on the finger midpoint used for
                        // scaling.
                        matrix.postRotate(angle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                    }

                }
        }
        invalidate();
        return true;
    }

    private float getAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        // Returns degrees from -180 to 180. A difference that crosses the boundary, such as 170 to
        // -170 giving -340, equals a rotation of +20.
        return (float) Math.toDegrees(radians);
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // setMatrix replaces the canvas matrix for this drawing; restore brings back the previous
        // one.
        canvas.setMatrix(matrix);
        // The baseline is at one fifth of the width and half the height; fill is drawn first so
        // the outline sits on top.
        canvas.drawText(text, canvas.getWidth() / 5, canvas.getHeight() / 2, fillPaint);
        canvas.drawText(text, canvas.getWidth() / 5, canvas.getHeight() / 2, strokePaint);
        canvas.restore();
    }

    public void setTextStyle(String text, Typeface typeface, int fillColor, int shadowColor, int strokeColor, int strokeWidth, int shadowSize, float alpha) {
        this.text=text;
        this.typeface = typeface;
        this.fillColor = fillColor;
        this.shadowColor = shadowColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        // The field is set to 255, while setAlpha below uses the alpha parameter, which shadows
        // the field.
        this.alpha = 255f;
        setAlpha(alpha);

        fillPaint.setTypeface(this.typeface);
        strokePaint.setTypeface(this.typeface);

        fillPaint.setColor(fillColor);
        // shadowSize serves as both the x and y offset, with a 1.5 pixel blur radius.
        fillPaint.setShadowLayer(1.5f, shadowSize, shadowSize, shadowColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        Paint textPaint=new Paint();
        textPaint.setTypeface(this.typeface);
        textPaint.setColor(fillColor);
        textPaint.setShadowLayer(1.5f, shadowSize, shadowSize, shadowColor);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextSize(100);
        Rect rect=new Rect();
        // This reassigns the parameter, so the padding spaces affect only the measurement, not the
        // drawn text.
        text="  "+this.text+"  ";
        textPaint.getTextBounds(text,0,text.length(),rect);
        // The bounds grow by a tenth in width and a fifth in height, using integer division: a
        // 400x100 rectangle gives 440 and 120.
        textWidth=rect.width()+rect.width()/10;
        textHeight=rect.height()+rect.height()/5;
        invalidate();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back_cast=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyListener.onBack();
            // After calling onBack, the method reports the key as not handled.
            back_cast=false;
        }
        else
            back_cast=super.onKeyDown(keyCode, event);

        return back_cast;
    }

    public interface KeyBackListener {
        void onBack();
    }

}
