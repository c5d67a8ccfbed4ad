/*
 * Pairs an image path with a selection flag; the flag's accessors are public while the path's are
 * package-private.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

public class GalleryState {

    private String path;
    private boolean selected;


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }
}
