/*
 * Path that stores the colour, stroke width and alpha used to draw it.
 */
package com.velradex.photo.pix.funny_photo;

import android.graphics.Path;

class ColoredPath extends Path {
    int color;
    int width;
    int alpha;

    ColoredPath(int color, int width, int alpha) {
        this.color = color;
        this.width = width;
        this.alpha = alpha;
    }
}
