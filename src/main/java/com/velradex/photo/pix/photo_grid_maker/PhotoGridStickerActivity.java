/*
 * Shows ten sticker categories in an expandable list with every group opened. onCreate decodes
 * eight downsampled bitmaps per category into one field each, then initListView groups those lists
 * under the category titles and hands them, with one cover icon per category, to
 * ExpandableImageAdapter. Order matters: buildCategoryMap reads the bitmap fields, so every
 * loadCategory call must finish first, and titles, loading cases and cover icons share one index
 * order. All decoding happens on the main thread during onCreate.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.adapter.ExpandableImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoGridStickerActivity extends AppCompatActivity {

    private ExpandableListView expandableListView;
    private List<String> categoryTitles;
    /**
     * Maps each title to a one-element list holding that category's bitmaps; built in
     * buildCategoryMap and passed to the adapter.
     */
    private HashMap<String, List<ArrayList<Bitmap>>> stickersByTitle;
    private int selectedIndex = 0;
    ArrayList<Bitmap> animalBitmaps;
    ArrayList<Bitmap> birdBitmaps;
    ArrayList<Bitmap> birthdayBitmaps;
    ArrayList<String> pathNames;
    ArrayList<Bitmap> flowerBitmaps;
    ArrayList<Bitmap> friendBitmaps;
    ArrayList<Bitmap> fruitBitmaps;
    ArrayList<Bitmap> ghostBitmaps;
    ArrayList<Bitmap> loveBitmaps;
    ArrayList<Bitmap> smileyBitmaps;
    ArrayList<Bitmap> tattooBitmaps;

    /**
     * Eight resources per category; the Integer arrays below are unboxed to int by the decoding
     * loops.
     */
    private int[] animalIds
            = new int[]{R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4, R.drawable.animal_5, R.drawable.animal_6, R.drawable.animal_7, R.drawable.animal_8};
    private int[] birdIds
            = new int[]{R.drawable.bird_1, R.drawable.bird_2, R.drawable.bird_3, R.drawable.bird_4, R.drawable.bird_5, R.drawable.bird_6, R.drawable.bird_7, R.drawable.bird_8};
    private int[] birthdayIds
            = new int[]{R.drawable.birthday_1, R.drawable.birthday_2, R.drawable.birthday_3, R.drawable.birthday_4, R.drawable.birthday_5, R.drawable.birthday_6, R.drawable.birthday_7, R.drawable.birthday_8};
    private Integer[] flowerIds
            = new Integer[]{R.drawable.flower_1, R.drawable.flower_2, R.drawable.flower_3, R.drawable.flower_4, R.drawable.flower_5, R.drawable.flower_6, R.drawable.flower_7, R.drawable.flower_8};
    private Integer[] friendIds
            = new Integer[]{R.drawable.friend_1, R.drawable.friend_2, R.drawable.friend_3, R.drawable.friend_4, R.drawable.friend_5, R.drawable.friend_6, R.drawable.friend_7, R.drawable.friend_8};
    private Integer[] fruitIds
            = new Integer[]{R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3, R.drawable.fruit_4, R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_7, R.drawable.fruit_8};
    private Integer[] ghostIds
            = new Integer[]{R.drawable.ghost_1, R.drawable.ghost_2, R.drawable.ghost_3, R.drawable.ghost_4, R.drawable.ghost_5, R.drawable.ghost_6, R.drawable.ghost_7, R.drawable.ghost_8};
    int[] loveIds = new int[]{R.drawable.love_1, R.drawable.love_2, R.drawable.love_3, R.drawable.love_4, R.drawable.love_5, R.drawable.love_6, R.drawable.love_7, R.drawable.love_8};
    int[] smileyIds = new int[]{R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8};
    int[] tattooIds = new int[]{R.drawable.tatoo_1, R.drawable.tatoo_2, R.drawable.tatoo_3, R.drawable.tatoo_4, R.drawable.tatoo_5, R.drawable.tatoo_6, R.drawable.tatoo_7, R.drawable.tatoo_8};


    /**
     * Cover icons in the same order as the titles added in onCreate, so index i belongs to title
     * i.
     */
    Integer[] coverIcons = new Integer[]{R.mipmap.animal, R.mipmap.birds, R.mipmap.birthday, R.mipmap.flowers, R.mipmap.friends, R.mipmap.fruits, R.mipmap.ghost, R.mipmap.love, R.mipmap.smily, R.mipmap.tattoos};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Titles are added in the order of the loadCategory cases and the cover icons, so index i
        // names case i.
        pathNames = new ArrayList<>();
        categoryTitles = new ArrayList<>();
        categoryTitles.add("Animal");
        categoryTitles.add("Bird");
        categoryTitles.add("Birthday");
        categoryTitles.add("Flowers");
        categoryTitles.add("Friends");
        categoryTitles.add("Fruits");
        categoryTitles.add("Ghosts");
        categoryTitles.add("Love");
        categoryTitles.add("Smiley");
        categoryTitles.add("Tattoos");

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);

        // Loads cases 0 to 9, one per title; every case must be loaded before initListView reads
        // the fields.
        for (int i = 0; i < 10; i++) {
            loadCategory(i);
        }
        initListView();
        // expandableListView is already assigned here because initListView's Runnable has run on
        // this thread.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning false leaves the click unconsumed, so the list applies its default expand
            // or collapse.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return false;
            }
        });
    }

    /**
     * onCreate runs on the UI thread, so runOnUiThread executes the Runnable at once rather than
     * posting it; that is why the view field is set before onCreate adds the click listener.
     */
    private void initListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
                buildCategoryMap();

                ExpandableImageAdapter expandableImageAdapter = new ExpandableImageAdapter(PhotoGridStickerActivity.this, categoryTitles, stickersByTitle, coverIcons);
                expandableListView.setAdapter(expandableImageAdapter);
                // stickersByTitle holds ten entries while the titles are distinct, so groups 0 to
                // 9 are opened; a duplicate title would overwrite an entry and leave the last
                // group closed.
                for (int a = 0; a < stickersByTitle.size(); a++) {
                    expandableListView.expandGroup(a);
                }
            }
        });
    }

    /**
     * Replaces one bitmap field with a fresh list of decoded stickers for the given case; a typeId
     * outside 0 to 9 changes nothing.
     */
    private void loadCategory(int typeId) {
        switch (typeId) {
            case 0:
                animalBitmaps = new ArrayList<>();
                for (int b : animalIds) {
                    animalBitmaps.add(decodeSticker(b));
                }
                break;

            case 1:
                birdBitmaps = new ArrayList<>();
                for (int b : birdIds) {
                    birdBitmaps.add(decodeSticker(b));
                }
                break;

            case 2:
                birthdayBitmaps = new ArrayList<>();
                for (int b : birthdayIds) {
                    birthdayBitmaps.add(decodeSticker(b));
                }
                break;

            case 3:
                flowerBitmaps = new ArrayList<>();
                for (int b : flowerIds) {
                    flowerBitmaps.add(decodeSticker(b));
                }
                break;

            case 4:
                friendBitmaps = new ArrayList<>();
                for (int b : friendIds) {
                    friendBitmaps.add(decodeSticker(b));
                }
                break;

            case 5:
                fruitBitmaps = new ArrayList<>();
                for (int b : fruitIds) {
                    fruitBitmaps.add(decodeSticker(b));
                }
                break;

            case 6:
                ghostBitmaps = new ArrayList<>();
                for (int b : ghostIds) {
                    ghostBitmaps.add(decodeSticker(b));
                }
                break;

            case 7:
                loveBitmaps = new ArrayList<>();
                for (int b : loveIds) {
                    loveBitmaps.add(decodeSticker(b));
                }
                break;

            case 8:
                smileyBitmaps = new ArrayList<>();
                for (int b : smileyIds) {
                    smileyBitmaps.add(decodeSticker(b));
                }
                break;

            case 9:
                tattooBitmaps = new ArrayList<>();
                for (int b : tattooIds) {
                    tattooBitmaps.add(decodeSticker(b));
                }
                break;


        }

    }

    /**
     * Decodes in two passes over one Options object: the first, with inJustDecodeBounds, only
     * fills outWidth and outHeight without allocating pixels, and the second decodes with the
     * sample size computed from them.
     */
    private Bitmap decodeSticker(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        // Calculate the correct inSampleSize/scale value. This helps reduce memory use.
        int scale = calculateSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    /**
     * Halves both sides with integer division until neither exceeds 100, adding one per step. For
     * 400 by 300: 200x150 gives 2, 100x75 gives 3, then the loop stops and returns 3. Sides of 100
     * or less return 1.
     */
    private int calculateSampleSize(int width, int height) {
        int scale = 1;
        while (((width > 100) || height > 100)) {
            width /= 2;
            height /= 2;
            scale++;
        }
        return scale;
    }

    /**
     * Wraps each category's list in its own one-element list and keys it by the title at the same
     * index as its loadCategory case.
     */
    private void buildCategoryMap() {
        List<ArrayList<Bitmap>> animal = new ArrayList<>();
        animal.add(animalBitmaps);
        List<ArrayList<Bitmap>> bird = new ArrayList<>();
        bird.add(birdBitmaps);
        List<ArrayList<Bitmap>> birthday = new ArrayList<>();
        birthday.add(birthdayBitmaps);
        List<ArrayList<Bitmap>> flower = new ArrayList<>();
        flower.add(flowerBitmaps);
        List<ArrayList<Bitmap>> friend = new ArrayList<>();
        friend.add(friendBitmaps);
        List<ArrayList<Bitmap>> fruit = new ArrayList<>();
        fruit.add(fruitBitmaps);
        List<ArrayList<Bitmap>> ghost = new ArrayList<>();
        ghost.add(ghostBitmaps);
        List<ArrayList<Bitmap>> love = new ArrayList<>();
        love.add(loveBitmaps);
        List<ArrayList<Bitmap>> smiley = new ArrayList<>();
        smiley.add(smileyBitmaps);
        List<ArrayList<Bitmap>> tattoo = new ArrayList<>();
        tattoo.add(tattooBitmaps);

        // Each call builds a new map that replaces the earlier one; HashMap keeps no key order,
        // and the titles list is passed to the adapter alongside it.
        stickersByTitle = new HashMap<>();
        stickersByTitle.put(categoryTitles.get(0), animal);
        stickersByTitle.put(categoryTitles.get(1), bird);
        stickersByTitle.put(categoryTitles.get(2), birthday);
        stickersByTitle.put(categoryTitles.get(3), flower);
        stickersByTitle.put(categoryTitles.get(4), friend);
        stickersByTitle.put(categoryTitles.get(5), fruit);
        stickersByTitle.put(categoryTitles.get(6), ghost);
        stickersByTitle.put(categoryTitles.get(7), love);
        stickersByTitle.put(categoryTitles.get(8), smiley);
        stickersByTitle.put(categoryTitles.get(9), tattoo);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


}
