/*
 * Path carrying a stroke width and blur filter fixed when created.
 */
package com.velradex.photo.pix.funny_photo;

import android.graphics.BlurMaskFilter;
import android.graphics.Path;

class BlurPath extends Path {
    int width;
    BlurMaskFilter blurFilter;

    BlurPath(int width, float brushSoftness) {
        this.width = width;
        // Size 40, softness 50 gives 40*50/200 = 10; non-positive results become 1.
        float radius = FunnyMainActivity.eraserSize * brushSoftness / 200;
        if(radius <= 0){
            radius = 1.0f;
        }
        blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
    }
}
