/*
 * Callback that touch listeners call with the slot number of an image that was double-tapped.
 */
package com.velradex.photo.pix.photo_grid_maker.callback;

public interface DoubleTapListener {
    void onDoubleTap(int position);
}
