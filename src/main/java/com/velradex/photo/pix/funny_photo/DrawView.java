/*
 * Freehand drawing view whose strokes live in two static lists that FunnyMainActivity can reach.
 * Each touch-down creates a ColoredPath from the activity's current brush colour, size and opacity
 * and appends it to undoStrokes, and move events extend that path in place. draw() replays
 * undoStrokes over the view and adds a cursor at the last touch point, while render() replays the
 * same list onto a new bitmap. undo() and redo() move the newest stroke between the lists but
 * neither redraws nor updates the activity's buttons.
 */
package com.velradex.photo.pix.funny_photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.photo.pix.R;

import java.util.ArrayList;

public class DrawView extends View {

    /**
     * Strokes in drawing order, newest last; static, so all instances share one list.
     */
    public static ArrayList<ColoredPath> undoStrokes;
    /**
     * Undone strokes, most recently undone last; emptied by the next touch-down.
     */
    public static ArrayList<ColoredPath> redoStrokes;
    protected boolean showBrush = true;
    private float touchX;
    private float touchY;
    private Paint strokePaint;
    private Paint borderPaint;
    private Paint dotPaint;
    /**
     * Stroke being drawn; null after touch-up until the next touch-down.
     */
    private ColoredPath currentPath;

    public DrawView(Context context, int mWidth, int mHeight) {
        super(context);
        // Recreating both lists discards strokes and history left by any earlier DrawView.
        undoStrokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();
        this.touchX = mWidth / 2;
        this.touchY = mHeight / 2;
        this.strokePaint = new Paint();
        this.borderPaint = new Paint();
        this.borderPaint.setColor(ContextCompat.getColor(context, R.color.deafaltColor));
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(3.0F);
        this.dotPaint = new Paint();
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setColor(Color.GREEN);
        this.dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Strokes keep view coordinates, so a bitmap smaller than the view crops them.
     */
    Bitmap render(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        for (ColoredPath path : undoStrokes) {
            // One Paint serves every stroke, so all settings are reapplied per path; setAlpha
            // follows setColor because setColor also replaces the alpha.
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(path.color);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(path.width);
            strokePaint.setAlpha(path.alpha);
            canvas.drawPath(path, strokePaint);
        }
        return bmp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (ColoredPath path : undoStrokes) {
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(path.color);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(path.width);
            strokePaint.setAlpha(path.alpha);
            canvas.drawPath(path, strokePaint);
        }
        if (showBrush) {
            canvas.drawCircle(touchX, touchY, 10.0F, dotPaint);
            // Radius is half of brushSize, the value passed as stroke width at touch-down, so
            // the ring shows the line thickness.
            canvas.drawCircle(touchX, touchY, FunnyMainActivity.brushSize / 2.0F, borderPaint);
        }
    }

    public static void undo() {
        // No-op on an empty list; the caller must invalidate to show the change.
        if (undoStrokes.size() > 0)
            redoStrokes.add(undoStrokes.remove(undoStrokes.size() - 1));
    }

    public static void redo() {
        if (redoStrokes.size() > 0)
            undoStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float mx = event.getX();
        float my = event.getY();

        touchX = event.getX();
        touchY = event.getY();

        // The unmasked action means secondary-pointer events match no case and only trigger a
        // redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Brush settings are read once here, so changes made mid-stroke apply to the next
                // stroke.
                currentPath = new ColoredPath(FunnyMainActivity.brushColor, FunnyMainActivity.brushSize, FunnyMainActivity.brushOpacity);
                currentPath.moveTo(mx, my);
                // Added before any move so the stroke shows while it grows; later lineTo calls
                // change this same object.
                undoStrokes.add(currentPath);
                FunnyMainActivity.paintUndoButton.setAlpha(1F);
                FunnyMainActivity.paintUndoButton.setClickable(true);
                FunnyMainActivity.paintResetButton.setAlpha(1F);
                FunnyMainActivity.paintResetButton.setClickable(true);
                FunnyMainActivity.paintRedoButton.setAlpha(0.5F);
                FunnyMainActivity.paintRedoButton.setClickable(false);
                // A new stroke ends the redo history.
                if (redoStrokes.size() > 0)
                    redoStrokes.clear();
                break;

            case MotionEvent.ACTION_UP:
                currentPath = null;
                break;

            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(mx, my);
                break;
        }
        invalidate();
        // Returning true claims the gesture so move and up events keep arriving.
        return true;
    }
}
