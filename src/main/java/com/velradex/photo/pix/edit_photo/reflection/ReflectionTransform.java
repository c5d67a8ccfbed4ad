/*
 * The four public methods only choose the axis and the side for reflect. reflect cuts the half of
 * the source that faces the chosen side, flipped, allocates a larger ARGB bitmap, and draws the
 * photo and the mirror at offsets that leave gap pixels empty between them. A gradient mask then
 * fades the mirror.
 */
package com.velradex.photo.pix.edit_photo.reflection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Adds a mirror image of the photo on one side: the half of the photo next to that side is
 * flipped and drawn beyond a transparent gap, fading out away from the photo. The result is larger
 * than the source on that side by the gap plus half the photo.
 */
public class ReflectionTransform {

    public static Bitmap skewLeft(Bitmap source, int gap) {
        return reflect(source, gap, false, false);
    }

    public static Bitmap skewRight(Bitmap source, int gap) {
        return reflect(source, gap, false, true);
    }

    public static Bitmap skewTop(Bitmap source, int gap) {
        return reflect(source, gap, true, false);
    }

    public static Bitmap skewBottom(Bitmap source, int gap) {
        return reflect(source, gap, true, true);
    }

    /**
     * vertical puts the reflection above or below the photo, else left or right of it. after puts
     * it below or right, else above or left.
     */
    private static Bitmap reflect(Bitmap source, int gap, boolean vertical, boolean after) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Only the half facing the reflection is mirrored; odd sizes round down, so a 401 px width
        // gives 200.
        int mirrorWidth = vertical ? width : width / 2;
        int mirrorHeight = vertical ? height / 2 : height;
        Matrix matrix = new Matrix();
        matrix.preScale(vertical ? 1.0f : -1.0f, vertical ? -1.0f : 1.0f);
        // With after set the crop starts at the far edge: for a 400 x 300 photo reflected right, x
        // runs 200 to 400; a left reflection takes x 0 to 200.
        Bitmap mirror = Bitmap.createBitmap(source, after && !vertical ? width - mirrorWidth : 0, after && vertical ? height - mirrorHeight : 0, mirrorWidth, mirrorHeight, matrix, false);
        // For that 400 x 300 photo with gap 20, a side reflection grows the width by 220, giving a
        // 620 x 300 result.
        int growX = vertical ? 0 : mirrorWidth + gap;
        int growY = vertical ? mirrorHeight + gap : 0;
        Bitmap result = Bitmap.createBitmap(width + growX, height + growY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // When the reflection comes first, the photo moves right or down by the growth, leaving
        // room for the mirror at 0.
        canvas.drawBitmap(source, after ? 0 : growX, after ? 0 : growY, null);
        // After the photo, the mirror starts gap pixels beyond its edge, at 420 in the example;
        // before it, the mirror sits at 0, so its edge is at 200 and the gap spans 200 to 220.
        float left = after && !vertical ? width + gap : 0;
        float top = after && vertical ? height + gap : 0;
        canvas.drawBitmap(mirror, left, top, null);
        // The mirror keeps 0x70 of its alpha next to the photo and none at the outer edge.
        float nearX = vertical ? left : (after ? left : mirrorWidth);
        float nearY = vertical ? (after ? top : mirrorHeight) : top;
        // Near is the mirror edge facing the photo and far its outer edge; the unused axis keeps
        // both ends equal, so the gradient runs along one axis only.
        float farX = vertical ? left : (after ? left + mirrorWidth : 0);
        float farY = vertical ? (after ? top + mirrorHeight : 0) : top;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(nearX, nearY, farX, farY, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the pixels already drawn and scales their alpha by the shader's alpha, and
        // the rectangle covers only the mirror, so the photo is left as it was.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(left, top, left + mirrorWidth, top + mirrorHeight, paint);
        return result;
    }
}
