/*
 * Holds one share destination. The fields are set once in the constructor and only read
 * afterwards, and getAppName and getLabel return the same label.
 */
package com.velradex.photo.pix.utilities;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a shared image: its icon, label and the activity to send to.
 */
public class ShareTarget {
    private final Drawable icon;
    private final String label;
    private final String activityName;
    private final String packageName;

    /**
     * The package and activity names together identify the component to send to; nothing here
     * checks them for null.
     */
    public ShareTarget(Drawable icon, String label, String activityName, String packageName) {
        this.icon = icon;
        this.label = label;
        this.activityName = activityName;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return label;
    }

    // ShareActivity reads the same label under this name.
    public String getLabel() {
        return label;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }
}
