/*
 * Static flags shared by the collage classes of this package, so they last as long as the process
 * and outlive any one screen; reset clears all six at once.
 */
package com.velradex.photo.pix.photo_grid_maker;

/**
 * One flag per collage slot: true while slot N shows its colour-effect bitmap, false while it
 * shows the picked photo.
 */
class FrameLoadState {
    static boolean frame1Loaded, frame2Loaded, frame3Loaded, frame4Loaded, frame5Loaded, frame6Loaded;

    static void reset() {
        frame1Loaded = frame2Loaded = frame3Loaded = frame4Loaded = frame5Loaded = frame6Loaded = false;
    }
}
