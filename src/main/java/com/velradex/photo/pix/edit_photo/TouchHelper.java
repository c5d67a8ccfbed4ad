/*
 * Holds the sticker layout given at construction and, on each releaseStickers call, walks its
 * direct children and turns edit mode off for every StickerView among them, skipping any other
 * view.
 */
package com.velradex.photo.pix.edit_photo;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velradex.photo.pix.utilities.sticker.StickerView;

/**
 * What a touch on the photo does to the sticker layer: every sticker leaves edit mode, so its
 * frame and handles go away while the photo is moved.
 */
public class TouchHelper {
    private final RelativeLayout stickerLayout;

    public TouchHelper(Activity activity, RelativeLayout stickerLayout) {
        this.stickerLayout = stickerLayout;
    }

    /**
     * Package-private; TouchImageView calls it on every first finger down.
     */
    void releaseStickers() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            View child = stickerLayout.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setInEdit(false);
            }
        }
    }
}
