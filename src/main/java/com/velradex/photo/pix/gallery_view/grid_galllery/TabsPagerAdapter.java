/*
 * Supplies the three pages of a tabbed pager: the folder gallery, an Instagram page and a search
 * page, each titled with an icon followed by its label.
 */
package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.instagram.InstagramFragment;
import com.velradex.photo.pix.search.SearchFragment;

class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel to tabTitles: index i gives the icon and label of page i.
     */
    private int[] imageIcons = { R.mipmap.gallery, R.mipmap.instragram_search, R.mipmap.google_search };
    private String[] tabTitles = {"GALLERY", "INSTAGRAM", "GOOGLE"};
    private final Context context;
    private  int count;


    TabsPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.context = activity;
        count = tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.


        Fragment f = null;

        // Any position outside 0 to 2 falls through and returns null.
        switch (position) {
            case 0:
                f = new FolderFragment();
                break;
            case 1:
                f = new InstagramFragment();
                break;

            case 2:
                f = new SearchFragment();
                break;
        }

        return f;




    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {


        // Generate title based on item position
        Drawable image = ContextCompat.getDrawable(context, imageIcons[position]);

        // ImageSpan draws the drawable within its bounds, so the bounds are set to the icon's
        // intrinsic size first.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

        // Replace blank spaces with image icon
        SpannableString sb = new SpannableString("   " + tabTitles[position]);
        // The span covers only the first of the three leading spaces, so "   GALLERY" shows the
        // icon, then two spaces, then GALLERY; ALIGN_BOTTOM lines the icon up with the bottom of
        // the text line.
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
