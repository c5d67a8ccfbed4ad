package com.velradex.photo.pix.utilities;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a shared image: its icon, app name (label) and the activity to send to.
 */
public class ShareTarget {
    private final Drawable icon;
    private final String appName;
    private final String activityName;
    private final String packageName;

    public ShareTarget(Drawable icon, String label, String activityName, String packageName) {
        this.icon = icon;
        this.appName = label;
        this.activityName = activityName;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    // ShareActivity reads the same name as the label.
    public String getLabel() {
        return appName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }
}
