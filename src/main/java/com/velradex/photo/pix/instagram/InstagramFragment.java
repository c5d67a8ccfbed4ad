package com.velradex.photo.pix.instagram;

import android.support.v4.app.Fragment;

/**
 * INSTAGRAM tab of the picker (TabsPagerAdapter page 1).
 */
public class InstagramFragment extends Fragment {
}
