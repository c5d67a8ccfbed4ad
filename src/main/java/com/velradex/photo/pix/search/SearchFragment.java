package com.velradex.photo.pix.search;

import android.support.v4.app.Fragment;

/**
 * GOOGLE tab of the picker (TabsPagerAdapter page 2).
 */
public class SearchFragment extends Fragment {
}
