/*
 * Turns a source bitmap into a new filtered bitmap, picked by an integer code from 1 to 22. Some
 * cases walk every pixel with getPixel and setPixel. Others read the whole image into a row-major
 * int array, pass it to a helper's a method with the width and height, and write the returned
 * array back. Several cases compute colours inline from a weighted grey value, and cases 11 and 12
 * then redraw that result through a ColorMatrix filter. Case 15 hands the work to
 * ConvolutionKernel. The static fields below hold only loop and channel state for the inline
 * cases.
 */
package com.velradex.photo.pix.utilities;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.b.a.a.k;
import com.b.a.a.l;
import com.b.a.a.n;
import com.b.a.a.o;
import com.b.a.a.p;
import com.b.a.a.q;
import com.b.a.a.t;

/**
 * Has only static members, and applyFilter is the single entry point.
 */
public class BitmapFilters {
    /**
     * Scratch channel values for the inline colour cases. Each case assigns them before reading
     * them, so they carry nothing useful from one call to the next.
     */
    private static int alpha;
    private static int blue;
    private static int green;
    private static int pixel;
    /**
     * Loop coordinates shared by the per-pixel cases. Each loop resets them at its start.
     */
    private static int pixelX;
    private static int pixelY;
    private static int red;

    // Falls back to the original bitmap when the filter type is unknown or the filter fails before producing a bitmap.
    public static Bitmap applyFilter(int filterType, Bitmap original) {
        // Stays null until a case assigns it. The end of the method relies on this to tell an
        // unknown code or an early failure apart from a result.
        Bitmap bitmap = null;
        try {
            // Codes outside 1 to 22 match no case and leave bitmap null.
            switch (filterType) {
                case 1:
                    // Code 1 makes no change and returns a mutable ARGB_8888 copy of the source.
                    bitmap = original.copy(Config.ARGB_8888, true);
                    break;
                case 2:
                    // A blank bitmap in the source's config receives each pixel as returned by the
                    // helper's a(x, y, color), with one call per pixel in row-major order.
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    com.b.a.a.h greyscale = new com.b.a.a.h();
                    for (pixelY = 0; pixelY < original.getHeight(); pixelY++) {
                        for (pixelX = 0; pixelX < original.getWidth(); pixelX++) {
                            bitmap.setPixel(pixelX, pixelY, greyscale.a(pixelX, pixelY, original.getPixel(pixelX, pixelY)));
                        }
                    }
                    break;
                case 3:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    com.b.a.a.b_2 channelMix = new com.b.a.a.b_2();
                    // Here only setter d gets 127 and the other five are zeroed. Case 4 differs
                    // only by giving 127 to e instead.
                    channelMix.d(127);
                    channelMix.e(0);
                    channelMix.f(0);
                    channelMix.a(0);
                    channelMix.c(0);
                    channelMix.b(0);
                    for (pixelY = 0; pixelY < original.getHeight(); pixelY++) {
                        for (pixelX = 0; pixelX < original.getWidth(); pixelX++) {
                            bitmap.setPixel(pixelX, pixelY, channelMix.a(pixelX, pixelY, original.getPixel(pixelX, pixelY)));
                        }
                    }
                    break;
                case 4:
                    // Unlike case 3, this starts from a mutable ARGB_8888 copy, so the output
                    // config is fixed rather than taken from the source. Every pixel is then
                    // overwritten anyway.
                    bitmap = original.copy(Config.ARGB_8888, true);
                    com.b.a.a.b_2 channelMix2 = new com.b.a.a.b_2();
                    channelMix2.d(0);
                    channelMix2.e(127);
                    channelMix2.f(0);
                    channelMix2.a(0);
                    channelMix2.c(0);
                    channelMix2.b(0);
                    for (pixelY = 0; pixelY < original.getHeight(); pixelY++) {
                        for (pixelX = 0; pixelX < original.getWidth(); pixelX++) {
                            bitmap.setPixel(pixelX, pixelY, channelMix2.a(pixelX, pixelY, original.getPixel(pixelX, pixelY)));
                        }
                    }
                    break;
                case 5:
                    o blurEffectConvolution = new o();
                    // The static a returns the source pixels as an int array. Three passes follow,
                    // each feeding the previous output back in, and width and height stay those of
                    // the source.
                    int[] data = com.b.a.a.b.a_2.a(original);
                    for (int i = 0; i < 3; i++) {
                        data = blurEffectConvolution.a(data, original.getWidth(), original.getHeight());
                    }
                    // createBitmap with an int array reads it row by row, using the width as the
                    // stride, into an immutable ARGB_8888 bitmap.
                    bitmap = Bitmap.createBitmap(data, original.getWidth(), original.getHeight(), Config.ARGB_8888);
                    break;
                case 6:
                    com.b.a.a.e unsharpMaskingConvolution = new com.b.a.a.e();
                    // Runs one pass of the helper over the source's pixel array and wraps the
                    // result in a new ARGB_8888 bitmap of the same size.
                    bitmap = Bitmap.createBitmap(unsharpMaskingConvolution.a(com.b.a.a.b.a_2.a(original), original.getWidth(), original.getHeight()), original.getWidth(), original.getHeight(), Config.ARGB_8888);
                    break;
                case 7:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    // Cases 7 to 12 walk columns outer and rows inner, while the other per-pixel
                    // cases go row by row. The output is the same either way, since each pixel
                    // depends only on itself.
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            // The grey level weights red 0.3, green 0.59 and blue 0.11, then
                            // truncates. For (200, 100, 50) that is 60 + 59 + 5.5 = 124.5, giving
                            // 124 in all three channels.
                            red = green = blue = (int) ((((double) red) * 0.3d) + (((double) green) * 0.59d) + (((double) blue) * 0.11d));
                            red += 0;
                            if (red > 255) {
                                red = 255;
                            }
                            // A compound assignment with a double adds and then narrows back to
                            // int. Grey 124 gives green 234, and grey 200 gives 310, which is
                            // clamped to 255 below. Red stays at the grey level, so this case
                            // lifts green and blue together.
                            green += 110.00000000000001d;
                            if (green > 255) {
                                green = 255;
                            }
                            blue += 110.00000000000001d;
                            if (blue > 255) {
                                blue = 255;
                            }
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, red, green, blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    break;
                case 8:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            red = green = blue = (int) ((((double) red) * 0.3d) + (((double) green) * 0.59d) + (((double) blue) * 0.11d));
                            // Uses the same grey-then-offset scheme as code 7, but here red and
                            // blue get the 110 lift while green keeps the grey level. Grey 124
                            // becomes (234, 124, 234).
                            red += 110.00000000000001d;
                            if (red > 255) {
                                red = 255;
                            }
                            green += 0;
                            if (green > 255) {
                                green = 255;
                            }
                            blue += 110.00000000000001d;
                            if (blue > 255) {
                                blue = 255;
                            }
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, red, green, blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    break;
                case 9:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            red = green = blue = (int) ((((double) red) * 0.3d) + (((double) green) * 0.59d) + (((double) blue) * 0.11d));
                            red += 0;
                            if (red > 255) {
                                red = 255;
                            }
                            // Only green is raised, by 50. Grey 124 gives (124, 174, 124), and
                            // grey 220 gives (220, 255, 220) after clamping.
                            green += 50;
                            if (green > 255) {
                                green = 255;
                            }
                            blue += 0;
                            if (blue > 255) {
                                blue = 255;
                            }
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, red, green, blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    break;
                case 10:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            alpha = Color.alpha(pixel);
                            // Inverts each colour channel and keeps alpha, so (10, 200, 255)
                            // becomes (245, 55, 0).
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, 255 - red, 255 - green, 255 - blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    break;
                case 11:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            // This first pass writes the plain weighted grey into the new bitmap.
                            // The canvas below then reworks those pixels in place.
                            red = green = blue = (int) ((((double) red) * 0.3d) + (((double) green) * 0.59d) + (((double) blue) * 0.11d));
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, red, green, blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    Canvas canv = new Canvas(bitmap);
                    ColorMatrix cmgrey = new ColorMatrix();
                    cmgrey.setSaturation(0.0f);
                    // Read as a 4x5 colour matrix applied after setSaturation(0), this keeps red,
                    // green and alpha and scales blue by 0.8. An opaque grey 200 ends as (200,
                    // 200, 160).
                    cmgrey.postConcat(new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.8f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cmgrey);
                    Paint paintx = new Paint();
                    paintx.setAntiAlias(true);
                    paintx.setColorFilter(f);
                    // Drawing the bitmap onto a canvas that wraps it pushes every pixel through
                    // the filter. This needs a mutable bitmap, which createBitmap with a width,
                    // height and config returns.
                    canv.drawBitmap(bitmap, 0.0f, 0.0f, paintx);
                    break;
                case 12:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    pixelX = 0;
                    while (pixelX < original.getWidth()) {
                        pixelY = 0;
                        while (pixelY < original.getHeight()) {
                            pixel = original.getPixel(pixelX, pixelY);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            red = green = blue = (int) ((((double) red) * 0.3d) + (((double) green) * 0.59d) + (((double) blue) * 0.11d));
                            bitmap.setPixel(pixelX, pixelY, Color.argb(alpha, red, green, blue));
                            pixelY++;
                        }
                        pixelX++;
                    }
                    Canvas canv1 = new Canvas(bitmap);
                    ColorMatrix cmgrey1 = new ColorMatrix();
                    cmgrey1.setSaturation(0.0f);
                    // Each colour row gives 255 times the channel, plus alpha, minus 32640,
                    // clamped to 0..255. For an opaque pixel, grey 127 gives 0 and grey 128 gives
                    // 255, so the image splits into black and white at that level while alpha
                    // passes through.
                    cmgrey1.postConcat(new ColorMatrix(new float[]{255.0f, 0.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 255.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 255.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                    ColorMatrixColorFilter f1 = new ColorMatrixColorFilter(cmgrey1);
                    Paint paint1 = new Paint();
                    paint1.setAntiAlias(true);
                    paint1.setColorFilter(f1);
                    canv1.drawBitmap(bitmap, 0.0f, 0.0f, paint1);
                    break;
                case 13:
                    int w = original.getWidth();
                    int h = original.getHeight();
                    // The first stage runs the source pixels through helper h into greyBitmap. The
                    // second stage reads them back and runs them through helper d with the four
                    // settings below.
                    Bitmap greyBitmap = original.copy(Config.ARGB_8888, true);
                    com.b.a.a.h greyscale2 = new com.b.a.a.h();
                    int[] arr = new int[(w * h)];
                    // getPixels with offset 0 and stride w fills arr row by row, the same layout
                    // that setPixels reads back with those arguments.
                    original.getPixels(arr, 0, w, 0, 0, w, h);
                    greyBitmap.setPixels(greyscale2.a(arr, w, h), 0, w, 0, 0, w, h);
                    // The output starts as a copy of the first stage, and the second stage's array
                    // then replaces all of its pixels.
                    bitmap = greyBitmap.copy(Config.ARGB_8888, true);
                    com.b.a.a.d sketch = new com.b.a.a.d();
                    sketch.a(false);
                    sketch.b(true);
                    sketch.a(0.5f);
                    sketch.b(4.5f);
                    arr = new int[(w * h)];
                    greyBitmap.getPixels(arr, 0, w, 0, 0, w, h);
                    bitmap.setPixels(sketch.a(arr, w, h), 0, w, 0, 0, w, h);
                    break;
                case 14:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    int width = original.getWidth();
                    int height = original.getHeight();
                    // Each index is a channel value from 0 to 255, so every lookup below stays in
                    // range.
                    int[] pixels = new int[256];
                    int[] pixels_g = new int[256];
                    int[] pixels_b = new int[256];
                    for (int i3 = 0; i3 < 256; i3++) {
                        // Raises each level to the power 1/0.6, about 1.67, then rounds. Levels 0
                        // and 255 map to themselves and 128 maps to 81, so mid-tones darken. The
                        // three tables hold identical values, so every channel gets the same
                        // curve.
                        pixels[i3] = Math.min(255, (int) ((255.0d * Math.pow(((double) i3) / 255.0d, 1.0d / 0.6d)) + 0.5d));
                        pixels_g[i3] = Math.min(255, (int) ((255.0d * Math.pow(((double) i3) / 255.0d, 1.0d / 0.6d)) + 0.5d));
                        pixels_b[i3] = Math.min(255, (int) ((255.0d * Math.pow(((double) i3) / 255.0d, 1.0d / 0.6d)) + 0.5d));
                    }
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // This local int shadows the static pixel field within the loop.
                            int pixel = original.getPixel(x, y);
                            bitmap.setPixel(x, y, Color.argb(Color.alpha(pixel), pixels[Color.red(pixel)], pixels_g[Color.green(pixel)], pixels_b[Color.blue(pixel)]));
                        }
                    }
                    break;
                case 15:
                    bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                    // The only nonzero weights are -2 on the upper-left neighbour and 2 on the
                    // centre, with offset 95. A flat area maps to 95 in every channel, and a
                    // centre of 120 next to an upper-left of 100 gives 2*20 + 95 = 135.
                    ConvolutionKernel kernel = new ConvolutionKernel(3);
                    kernel.fillKernel(0.0d);
                    kernel.kernel[0][0] = -2.0d;
                    kernel.kernel[1][1] = 2.0d;
                    kernel.divisor = 1.0d;
                    kernel.offset = 95.0d;
                    // Replaces the blank bitmap created above with the convolution result, whose
                    // one-pixel border is not written.
                    bitmap = ConvolutionKernel.applyConvolution(original, kernel);
                    break;
                case 16:
                    // Codes 16 to 21 share one pattern: a mutable ARGB_8888 copy, the source's
                    // pixels read into a row-major array, one call to the helper's a(pixels,
                    // width, height), and the result written back over the whole copy. They differ
                    // only in the helper and in which setter, if any, is called first.
                    bitmap = original.copy(Config.ARGB_8888, true);
                    com.b.a.a.g p1977 = new com.b.a.a.g();
                    p1977.c(0.2f);
                    int[] pix = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(p1977.a(pix, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 17:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    l gordano = new l();
                    gordano.a(2);
                    int[] pix2 = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix2, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(gordano.a(pix2, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 18:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    p photoFilterInkwell = new p();
                    photoFilterInkwell.a(0.2f);
                    int[] pix3 = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix3, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(photoFilterInkwell.a(pix3, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 19:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    q lord_kelvin = new q();
                    int[] pix4 = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix4, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(lord_kelvin.a(pix4, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 20:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    k nashivile = new k();
                    nashivile.a(200.0f);
                    int[] pix5 = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix5, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(nashivile.a(pix5, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 21:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    n oldTv = new n();
                    int[] pix6 = new int[(original.getWidth() * original.getHeight())];
                    original.getPixels(pix6, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    bitmap.setPixels(oldTv.a(pix6, original.getWidth(), original.getHeight()), 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
                    break;
                case 22:
                    bitmap = original.copy(Config.ARGB_8888, true);
                    t sepia = new t();
                    // Code 22 goes pixel by pixel like code 2, but onto a mutable ARGB_8888 copy
                    // rather than a blank bitmap.
                    for (pixelY = 0; pixelY < original.getHeight(); pixelY++) {
                        for (pixelX = 0; pixelX < original.getWidth(); pixelX++) {
                            bitmap.setPixel(pixelX, pixelY, sepia.a(pixelX, pixelY, original.getPixel(pixelX, pixelY)));
                        }
                    }
                    break;
            }
        } catch (Exception e2) {
            // If the exception comes after bitmap was assigned, that partly written bitmap is
            // still the result, because only a null bitmap falls back to the source.
            e2.printStackTrace();
        }
        original = bitmap != null ? bitmap : original;
        // Requests a collection once the chosen case's arrays and intermediate bitmaps are
        // unreachable. This does not affect the returned bitmap.
        System.gc();
        return original;
    }
}
