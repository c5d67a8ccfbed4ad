/*
 * Groups image paths under one folder name. FolderScanner sets the name and appends paths with
 * addImage, which wraps each path in an ImagePath and keeps insertion order.
 */
package com.velradex.photo.pix.photo_grid_maker.folders;

import java.util.ArrayList;

public class ImageFolder {
    private String folderName;
    public ArrayList<ImagePath> images;

    String getFolderName() {
        return folderName;
    }

    void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Inner rather than static, so every ImagePath holds a reference to its ImageFolder.
     */
    public class ImagePath {
        public String path;

        public String getPath() {
            return path;
        }

        void setPath(String path) {
            this.path = path;
        }
    }

    public ImageFolder() {
        images = new ArrayList<>();
    }

    public void addImage(String path) {
        ImagePath p = new ImagePath();
        p.setPath(path);
        images.add(p);
    }

    public ArrayList<ImagePath> getImages() {
        return images;
    }
}
