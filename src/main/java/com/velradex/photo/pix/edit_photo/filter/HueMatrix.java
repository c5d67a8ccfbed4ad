/*
 * Builds a color filter that rotates hue by an angle in degrees, mixing channels with fixed
 * luminance weights. createHueFilter starts from an identity ColorMatrix and lets rotateHue fold
 * the rotation into it.
 */
package com.velradex.photo.pix.edit_photo.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

class HueMatrix {

    static ColorFilter createHueFilter(float hueAngle) {
        ColorMatrix colorHueMatrix = new ColorMatrix();
        rotateHue(colorHueMatrix, hueAngle);
        return new ColorMatrixColorFilter(colorHueMatrix);
    }

    private static void rotateHue(ColorMatrix cm, float value) {
        // Reduces the angle to one turn and converts it to radians, so 450 becomes 90 degrees,
        // about 1.571. Negative angles keep their sign.
        float angle = (value % 360f) * (float) Math.PI / 180;
        // At zero the identity matrix is left as it is, so the filter changes nothing.
        if (angle != 0) {
            float cosVal = (float) Math.cos(angle);
            float sinVal = (float) Math.sin(angle);
            final float lumR = 0.213f;
            final float lumG = 0.715f;
            final float lumB = 0.072f;
            float[] mat = new float[]{
                    lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1};
            cm.postConcat(new ColorMatrix(mat));
        }
    }
}
