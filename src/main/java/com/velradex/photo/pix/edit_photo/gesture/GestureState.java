/*
 * Lists the phases a touch gesture handler can be in.
 */
package com.velradex.photo.pix.edit_photo.gesture;

public enum GestureState {
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
