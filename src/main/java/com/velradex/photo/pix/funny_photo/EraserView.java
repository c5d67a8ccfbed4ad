/*
 * Erases a bitmap in place with soft-edged strokes. The constructor keeps an untouched copy and
 * binds a Canvas to the given bitmap. Each touch-down starts a BlurPath with the activity's
 * current eraser size and softness, and onDraw burns every stored path into the bitmap before
 * showing it with a ring cursor. clear() swaps the copy back in and drops the paths.
 */
package com.velradex.photo.pix.funny_photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.photo.pix.R;

import java.util.ArrayList;

class EraserView extends View {

    private Paint eraserPaint;
    /**
     * Untouched pixels for clear(); replaced by a fresh copy each time it is used.
     */
    private Bitmap backupBitmap;
    private Bitmap bitmap;
    private ArrayList<BlurPath> paths;
    private BlurPath currentPath;
    private Canvas canvas;

    private Paint circlePaint;
    protected boolean showBrush = true;

    private float touchX;
    private float touchY;

    public EraserView(Context context, Bitmap bitmap, int mWidth, int mHeight) {
        super(context);
        this.bitmap = bitmap;
        this.paths = new ArrayList<>();
        this.touchX = mWidth / 2;
        this.touchY = mHeight / 2;
        backupBitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A Canvas needs a mutable bitmap, and drawing through it changes the caller's bitmap
        // directly.
        canvas = new Canvas(this.bitmap);
        canvas.save();
        eraserPaint = new Paint();
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context, R.color.deafaltColor));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3F);

        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setAntiAlias(true);
        // SRC_IN keeps the source only where the destination has alpha; with a transparent source,
        // covered pixels become transparent and the blur filter fades the edge.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        PathEffect pathEffect = new CornerPathEffect(10);
        eraserPaint.setPathEffect(pathEffect);
        eraserPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (BlurPath blurPath : paths) {
            eraserPaint.setStrokeWidth(blurPath.width);
            eraserPaint.setMaskFilter(blurPath.blurFilter);
            // Paths go to this.canvas, which belongs to the bitmap rather than the view, so the
            // erasure stays in the bitmap.
            this.canvas.drawPath(blurPath, eraserPaint);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);

        if (showBrush) {
            // Radius is half the eraser size, rounded down by integer division: 45 gives 22.
            canvas.drawCircle(touchX, touchY, FunnyMainActivity.eraserSize / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        touchX = event.getX();
        touchY = event.getY();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Size and softness are read once per stroke.
                currentPath = new BlurPath(FunnyMainActivity.eraserSize, FunnyMainActivity.eraserSoftness);
                currentPath.moveTo(touchX, touchY);
                paths.add(currentPath);
                break;

            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(touchX, touchY);
                break;
        }

        invalidate();
        return true;
    }

    public void clear() {
        // The field now points at the former backup, so a caller still holding the constructor's
        // bitmap no longer sees the shown pixels; the new copy keeps a clean backup for the next
        // clear.
        bitmap = backupBitmap;
        backupBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        paths.clear();
        invalidate();
    }
}
