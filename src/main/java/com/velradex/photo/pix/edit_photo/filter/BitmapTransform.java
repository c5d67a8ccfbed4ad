/*
 * Each public method builds a Matrix for one operation and hands it to transform, which redraws
 * the whole source through it with filtering on. Rotations by angles that are not multiples of 90
 * yield a larger bitmap that holds the whole turned image.
 */
package com.velradex.photo.pix.edit_photo.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates and flips bitmaps for the orientation page. Each call returns a new bitmap and leaves
 * the source unchanged.
 */
public class BitmapTransform {

    /**
     * Positive degrees turn clockwise, as anim.rotate does.
     */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(source, matrix);
    }

    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors left to right; createBitmap places the mirrored result back
        // at the origin.
        matrix.preScale(-1.0f, 1.0f);
        return transform(source, matrix);
    }

    public static Bitmap flipVertical(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return transform(source, matrix);
    }

    private static Bitmap transform(Bitmap source, Matrix matrix) {
        // Passes the full source rectangle; the final true turns on bitmap filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
