/*
 * Process-wide static settings and bitmaps shared across the app. They cover screen size, six
 * source and six effect bitmap slots, the chosen background, the overlay, and the spacing, border
 * size and corner radius. Any class can read or write them directly. resetState puts the five
 * layout values back to their declared defaults, and nothing here clears the bitmaps.
 */
package com.velradex.photo.pix.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

import java.io.File;

public class PixConfig {

    public enum EditorTab {
        BACKGROUND, FRAMES, OVERLAYS, EFFECTS, STICKER_COLOR
    }

    public enum FrameCount {
        SINGLEFRAMES, TWOFRAMES, THREEFRAMES, FOURFRAMES, FIVEFRAMES, SIXFRAMES
    }

    /**
     * Zero until some caller stores the screen size, since nothing in this class sets it.
     */
    public static int screenHeight = 0;

    public static int backgroundResource = 0;

    public static Bitmap backgroundBitmap = null;
    public static Bitmap effectBitmap = null;
    public static Bitmap effectBitmap2 = null;
    public static Bitmap effectBitmap3 = null;
    public static Bitmap effectBitmap4 = null;

    public static int screenWidth = 0;

    /**
     * The folder at the external storage root that the editors save into and the creations read.
     */
    public static final String folderName = "Photo pix";
    public static Bitmap effectBitmap5 = null;
    public static Bitmap effectBitmap6 = null;

    /**
     * Deletes the file only if it exists. An exception thrown by delete is printed rather than
     * passed to the caller.
     */
    static void deleteFile(String url) {
        File file = new File(url);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the five layout values to the initial values their declarations use. Bitmaps,
     * backgroundResource and the screen size keep whatever they hold.
     */
    public static void resetState() {
        PixConfig.backgroundColor = -1;
        PixConfig.overlayResource = 0;
        PixConfig.spacing = 10;
        PixConfig.borderSize = 10;
        PixConfig.cornerRadius = 15;
    }

    static int dpToPx(float dp, Resources resources) {
        // The cast truncates, so 2.75 px becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int cornerRadius = 15;
    public static int borderSize = 10;
    public static int overlayResource = 0;
    public static Bitmap sourceBitmap = null;
    public static Bitmap sourceBitmap2 = null;
    public static Bitmap sourceBitmap3 = null;
    public static Bitmap sourceBitmap4 = null;
    public static Bitmap sourceBitmap5 = null;
    public static Bitmap sourceBitmap6 = null;
    public static int backgroundColor = -1;
    public static int spacing = 10;
}
