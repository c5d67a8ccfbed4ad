/*
 * Holds a square weight grid with a divisor and offset, and applies it to a bitmap as weighted
 * sums over 3x3 neighbourhoods. Callers build an instance, set the weights, divisor and offset,
 * then pass it to the static applyConvolution, which reads only those three fields.
 */
package com.velradex.photo.pix.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;

class ConvolutionKernel {
    /**
     * Each channel's weighted sum is divided by this before offset is added. With the defaults, a
     * sum passes through plus one.
     */
    double divisor = 1.0d;
    public double[][] kernel;
    double offset = 1.0d;

    ConvolutionKernel(int size) {
        this.kernel = new double[size][size];
    }

    /**
     * Writes only the top-left 3x3 block, so it assumes a kernel size of at least 3.
     */
    void fillKernel(double value) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                this.kernel[i][j] = value;
            }
        }
    }

    // Applies the 3x3 kernel; the one-pixel border of the result is left untouched.
    public static Bitmap applyConvolution(Bitmap bmpSrc, ConvolutionKernel convMatrix) {
        int w = bmpSrc.getWidth();
        int h = bmpSrc.getHeight();
        Bitmap bmpProcessed = Bitmap.createBitmap(w, h, bmpSrc.getConfig());
        int[][] pixGrid = new int[3][3];
        // The bounds h - 2 and w - 2 keep the 3x3 window inside the image. A bitmap under 3 pixels
        // in either direction gets no writes.
        for (int y = 0; y < h - 2; y++) {
            for (int x = 0; x < w - 2; x++) {
                for (int rowPos = 0; rowPos < 3; rowPos++) {
                    for (int colPos = 0; colPos < 3; colPos++) {
                        // The first grid index steps along x, so kernel[row][col] weights the
                        // pixel at (x + row, y + col). kernel[0][0] is the upper-left neighbour of
                        // the output pixel (x + 1, y + 1).
                        pixGrid[rowPos][colPos] = bmpSrc.getPixel(x + rowPos, y + colPos);
                    }
                }
                // Alpha is copied from the centre pixel and is not weighted.
                int aPix = Color.alpha(pixGrid[1][1]);
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        // The sums are ints, so each += narrows its double product at once,
                        // truncating toward zero term by term.
                        sumR += convMatrix.kernel[row][col] * ((double) Color.red(pixGrid[row][col]));
                        sumG += convMatrix.kernel[row][col] * ((double) Color.green(pixGrid[row][col]));
                        sumB += convMatrix.kernel[row][col] * ((double) Color.blue(pixGrid[row][col]));
                    }
                }
                // For example, sumR -40 with divisor 1 and offset 95 gives 55, while a sum of 200
                // would give 295, clamped to 255.
                int rPix = (int) ((sumR / convMatrix.divisor) + convMatrix.offset);
                if (rPix < 0) {
                    rPix = 0;
                } else if (rPix > 255) {
                    rPix = 255;
                }
                int gPix = (int) ((sumG / convMatrix.divisor) + convMatrix.offset);
                if (gPix < 0) {
                    gPix = 0;
                } else if (gPix > 255) {
                    gPix = 255;
                }
                int bPix = (int) ((sumB / convMatrix.divisor) + convMatrix.offset);
                if (bPix < 0) {
                    bPix = 0;
                } else if (bPix > 255) {
                    bPix = 255;
                }
                bmpProcessed.setPixel(x + 1, y + 1, Color.argb(aPix, rPix, gPix, bPix));
            }
        }
        return bmpProcessed;
    }
}
