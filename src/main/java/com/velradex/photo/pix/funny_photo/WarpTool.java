/*
 * Plain int constants rather than an enum, so they compare directly with the stored int mode.
 */
package com.velradex.photo.pix.funny_photo;

/**
 * The warp modes WarpView compares with FunnyMainActivity.warpMode; 0 means no tool is chosen.
 */
class WarpTool {
    static final int TWIRL_POSITIVE = 1;
    static final int TWIRL_NEGATIVE = 2;
    static final int SHRINK = 3;
    static final int GROW = 4;
    static final int RESTORE = 5;
}
