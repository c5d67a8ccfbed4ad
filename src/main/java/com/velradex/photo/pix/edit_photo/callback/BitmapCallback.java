/*
 * Receives each filtered bitmap once a filter has built it.
 */
package com.velradex.photo.pix.edit_photo.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
