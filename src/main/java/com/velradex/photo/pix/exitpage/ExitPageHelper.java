/*
 * Formats the exit text once from the app name and keeps it in a static field that ExitActivity
 * reads.
 */
package com.velradex.photo.pix.exitpage;

import android.content.Context;

import com.velradex.photo.pix.R;

/**
 * Prepares the exit page once, from the launcher: the text it shows.
 */
public class ExitPageHelper {

    static String exitMessage;

    public static void init(Context context) {
        // The app name fills the format argument of exit_message.
        exitMessage = context.getString(R.string.exit_message, context.getString(R.string.app_name));
    }
}
