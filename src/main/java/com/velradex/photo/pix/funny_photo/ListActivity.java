/*
 * Shows fourteen categories of face-part images in an expandable list, each group holding eight
 * small bitmaps decoded from drawables. onCreate loads every category through loadGroup, then
 * setupList wraps each category's bitmap list as the single child of a group keyed by its title
 * and passes titles, map and icons to ExpandableImageAdapter. Index i means the same category in
 * groupTitles, iconIds, the loadGroup switch and buildChildData, so adding a category means
 * editing all four plus the loop bound of 14. After the list appears, an expand listener collapses
 * the initial group once and later the previously expanded group.
 */
package com.velradex.photo.pix.funny_photo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.adapter.ExpandableImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Bound in setupList; the listeners in onCreate need it, so they are attached only after that
     * call.
     */
    private ExpandableListView expandableList;
    /**
     * Position i is group i; titles also serve as keys into groupChildren, so they must stay
     * distinct.
     */
    private List<String> groupTitles;
    /**
     * One icon per group, in the same order as groupTitles.
     */
    Integer[] iconIds;

    ArrayList<String> labels;
    /**
     * Each category list is null until loadGroup fills it, and buildChildData reads them all, so
     * loading must finish before setupList.
     */
    ArrayList<Bitmap> capsBitmaps;
    ArrayList<Bitmap> headBitmaps;
    ArrayList<Bitmap> beardBitmaps;
    ArrayList<Bitmap> eyeBitmaps;
    ArrayList<Bitmap> hairBitmaps;
    ArrayList<Bitmap> mouthBitmaps;
    ArrayList<Bitmap> mustacheBitmaps;
    ArrayList<Bitmap> earBitmaps;
    ArrayList<Bitmap> noseBitmaps;
    ArrayList<Bitmap> hornBitmaps;
    ArrayList<Bitmap> pimplesBitmaps;
    ArrayList<Bitmap> faceBitmaps;
    ArrayList<Bitmap> maskBitmaps;
    ArrayList<Bitmap> specsBitmaps;
    /**
     * Title to a one-element list whose only entry is that category's whole bitmap list.
     */
    private HashMap<String, List<ArrayList<Bitmap>>> groupChildren;
    /**
     * Group collapsed by the first user expansion.
     */
    private int initialGroup = 0;
    /**
     * Eight drawable ids per category, decoded in array order.
     */
    private Integer[] headIds = {R.drawable.head_1, R.drawable.head_2, R.drawable.head_3, R.drawable.head_4,
            R.drawable.head_5, R.drawable.head_6, R.drawable.head_7, R.drawable.head_8};
    private Integer[] beardIds = {R.drawable.beard_1, R.drawable.beard_2, R.drawable.beard_3, R.drawable.beard_4,
            R.drawable.beard_5, R.drawable.beard_6, R.drawable.beard_7, R.drawable.beard_8};
    private Integer[] eyeIds = {R.drawable.eye_1, R.drawable.eye_2, R.drawable.eye_3, R.drawable.eye_4,
            R.drawable.eye_5, R.drawable.eye_6, R.drawable.eye_7, R.drawable.eye_8};
    private Integer[] hairIds = {R.drawable.hair_1, R.drawable.hair_2, R.drawable.hair_3, R.drawable.hair_4,
            R.drawable.hair_5, R.drawable.hair_6, R.drawable.hair_7, R.drawable.hair_8};
    private Integer[] mouthIds = {R.drawable.mouth_1, R.drawable.mouth_2, R.drawable.mouth_3, R.drawable.mouth_4,
            R.drawable.mouth_5, R.drawable.mouth_6, R.drawable.mouth_7, R.drawable.mouth_8};
    private Integer[] faceIds = {R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4,
            R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8};
    private Integer[] mustacheIds = {R.drawable.mustache_1, R.drawable.mustache_2, R.drawable.mustache_3, R.drawable.mustache_4,
            R.drawable.mustache_5, R.drawable.mustache_6, R.drawable.mustache_7, R.drawable.mustache_8};
    private Integer[] earIds = {R.drawable.ear_1, R.drawable.ear_2, R.drawable.ear_3, R.drawable.ear_4,
            R.drawable.ear_5, R.drawable.ear_6, R.drawable.ear_7, R.drawable.ear_8};
    private Integer[] noseIds = {R.drawable.nose_1, R.drawable.nose_2, R.drawable.nose_3, R.drawable.nose_4,
            R.drawable.nose_5, R.drawable.nose_6, R.drawable.nose_7, R.drawable.nose_8};
    private Integer[] hornIds = {R.drawable.horn_1, R.drawable.horn_2, R.drawable.horn_3, R.drawable.horn_4,
            R.drawable.horn_5, R.drawable.horn_6, R.drawable.horn_7, R.drawable.horn_8};
    private Integer[] pimplesIds = {R.drawable.pimples_1, R.drawable.pimples_2, R.drawable.pimples_3, R.drawable.pimples_4,
            R.drawable.pimples_5, R.drawable.pimples_6, R.drawable.pimples_7, R.drawable.pimples_8};
    private Integer[] maskIds = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4,
            R.drawable.mask_5, R.drawable.mask_6, R.drawable.mask_7, R.drawable.mask_8};
    private Integer[] specsIds = {R.drawable.specs_1, R.drawable.specs_2, R.drawable.specs_3, R.drawable.specs_4,
            R.drawable.specs_5, R.drawable.specs_6, R.drawable.specs_7, R.drawable.specs_8};
    private Integer[] capsIds = {R.drawable.caps_1, R.drawable.caps_2, R.drawable.caps_3, R.drawable.caps_4,
            R.drawable.caps_5, R.drawable.caps_6, R.drawable.caps_7, R.drawable.caps_8};

    /**
     * Last group expanded by the user; -1 until the first expansion.
     */
    private int expandedGroup = -1;
    /**
     * True until the first expansion has collapsed initialGroup.
     */
    private boolean firstExpand = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before setupList looks up the list view.
        setContentView(R.layout.activity_list);

        labels = new ArrayList<String>();

        // Same order as groupTitles: icon i belongs to group i.
        iconIds = new Integer[]{
                R.mipmap.beard_expand, R.mipmap.cap_expand,
                R.mipmap.ear_extend, R.mipmap.eye_extend, R.mipmap.face_extend, R.mipmap.hair_extend, R.mipmap.head_extend,
                R.mipmap.horn_extend, R.mipmap.mask_extend, R.mipmap.mouth_expand, R.mipmap.mustach_extend, R.mipmap.nose_extend,
                R.mipmap.scratches_extend, R.mipmap.specs_expand
        };

        // initialize the group title list
        groupTitles = new ArrayList<String>();

        // fill in the group titles
        groupTitles.add("Beards");
        groupTitles.add("Caps");
        groupTitles.add("Ears");
        groupTitles.add("Eyes");
        groupTitles.add("Faces");
        groupTitles.add("Hair");
        groupTitles.add("Heads");
        groupTitles.add("Horns");
        groupTitles.add("Masks");
        groupTitles.add("mouths");
        groupTitles.add("Moustaches");
        groupTitles.add("Noses");
        // Group 12 is filled from pimplesIds in loadGroup and buildChildData.
        groupTitles.add("Scratches");
        groupTitles.add("Spects");

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(("Please wait..."));
        dialog.setCancelable(false);

        // Fourteen groups, one loadGroup case each; all 112 decodes run here on the main thread
        // before the list is shown.
        for (int i = 0; i < 14; i++) {
            loadGroup(i);
        }
        // method that sets the adapter to the expandable list view

        setupList();
        // setupList's expandGroup calls ran before these listeners existed, so they leave
        // firstExpand and expandedGroup untouched; returning false keeps the default click
        // handling that expands or collapses the group.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // add a listener when you expand a group view
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Every group starts expanded, so a user expansion can only follow a collapse; the
                // first one also closes initialGroup.
                if (firstExpand) {
                    // collapse the initially expanded group once
                    expandableList.collapseGroup(initialGroup);
                    firstExpand = false;
                }
                // Expanding 3 then 5 collapses 3; re-expanding 5 itself collapses nothing.
                if (expandedGroup != -1) {
                    // make sure all groups are collapsed but the newly expanded one
                    if (groupPosition != expandedGroup)
                        expandableList.collapseGroup(expandedGroup);
                }
                // Recorded even when nothing was collapsed, so the next expansion knows which
                // group to close.
                expandedGroup = groupPosition;

            }
        });

    }

    /**
     * Order matters: buildChildData needs the loaded bitmaps, and the adapter needs groupChildren.
     */
    private void setupList() {
        // initialize ExpandableListView top level list using its id from the XML file
        expandableList = (ExpandableListView) findViewById(R.id.expandablelistview);

        // build the parent and child items mapping
        buildChildData();

        // custom adapter
        ExpandableImageAdapter expListAdapter = new ExpandableImageAdapter(this, groupTitles, groupChildren, iconIds);

        // set the adapter
        expandableList.setAdapter(expListAdapter);

        // expand all Groups
        for (int i = 0; i < groupChildren.size(); i++) {
            // The map holds 14 entries while titles are distinct, so every group opens.
            expandableList.expandGroup(i);
        }
    }

    /**
     * Rebuilds the list for one category; numbers outside 0 to 13 change nothing.
     */
    private void loadGroup(int groupNumber) {
        switch (groupNumber) {
            case 0:
                beardBitmaps = new ArrayList<Bitmap>();
                for (int bid : beardIds) {
                    // A failed decode yields null, which is added like any bitmap.
                    Bitmap b = loadBitmap(bid);
                    beardBitmaps.add(b);
                }

                break;

            case 1:
                capsBitmaps = new ArrayList<Bitmap>();
                for (int bid : capsIds) {
                    Bitmap b = loadBitmap(bid);
                    capsBitmaps.add(b);
                }
                break;

            case 2:
                earBitmaps = new ArrayList<Bitmap>();
                for (int bid : earIds) {
                    Bitmap b = loadBitmap(bid);
                    earBitmaps.add(b);
                }
                break;
            case 3:
                eyeBitmaps = new ArrayList<Bitmap>();
                for (int bid : eyeIds) {
                    Bitmap b = loadBitmap(bid);
                    eyeBitmaps.add(b);
                }
                break;
            case 4:
                faceBitmaps = new ArrayList<Bitmap>();
                for (int bid : faceIds) {
                    Bitmap b = loadBitmap(bid);
                    faceBitmaps.add(b);
                }
                break;
            case 5:
                hairBitmaps = new ArrayList<Bitmap>();
                for (int bid : hairIds) {
                    Bitmap b = loadBitmap(bid);
                    hairBitmaps.add(b);
                }
                break;
            case 6:
                headBitmaps = new ArrayList<Bitmap>();
                for (int bid : headIds) {
                    Bitmap b = loadBitmap(bid);
                    headBitmaps.add(b);
                }
                break;
            case 7:
                hornBitmaps = new ArrayList<Bitmap>();
                for (int bid : hornIds) {
                    Bitmap b = loadBitmap(bid);
                    hornBitmaps.add(b);
                }
                break;
            case 8:
                maskBitmaps = new ArrayList<Bitmap>();
                for (int bid : maskIds) {
                    Bitmap b = loadBitmap(bid);
                    maskBitmaps.add(b);
                }
                break;
            case 9:
                mouthBitmaps = new ArrayList<Bitmap>();
                for (int bid : mouthIds) {
                    Bitmap b = loadBitmap(bid);
                    mouthBitmaps.add(b);
                }
                break;
            case 10:
                mustacheBitmaps = new ArrayList<Bitmap>();
                for (int bid : mustacheIds) {
                    Bitmap b = loadBitmap(bid);
                    mustacheBitmaps.add(b);
                }
                break;
            case 11:
                noseBitmaps = new ArrayList<Bitmap>();
                for (int bid : noseIds) {
                    Bitmap b = loadBitmap(bid);
                    noseBitmaps.add(b);
                }
                break;
            case 12:
                pimplesBitmaps = new ArrayList<Bitmap>();
                for (int bid : pimplesIds) {
                    Bitmap b = loadBitmap(bid);
                    pimplesBitmaps.add(b);
                }
                break;
            case 13:
                specsBitmaps = new ArrayList<Bitmap>();
                for (int bid : specsIds) {
                    Bitmap b = loadBitmap(bid);
                    specsBitmaps.add(b);
                }
                break;
        }
    }

    /**
     * Decodes a drawable in two passes so only the subsampled image is allocated.
     */
    private Bitmap loadBitmap(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // read only the image bounds first to pick a sample size
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns null and only fills outWidth and outHeight.
        BitmapFactory.decodeResource(getResources(), id, opts);
        int sampleSize = calculateSampleSize(opts.outWidth, opts.outHeight);

        // The same options object is reused, so the flag must be cleared or the second pass would
        // also return no pixels.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;

        return BitmapFactory.decodeResource(getResources(), id, opts);
    }

    /**
     * Counts halvings until both sides are at most 100: 400x300 becomes 200x150, then 100x75,
     * returning 3.
     */
    private int calculateSampleSize(int width, int height) {
        int maxSize = 100;
        // Images already within 100 px, or with zero size, keep sample size 1.
        int sampleSize = 1;
        while (true) {
            if (width > maxSize || height > maxSize) {
                width /= 2;
                height /= 2;
                // Grows by one per halving rather than doubling; BitmapFactory rounds a
                // non-power-of-two sample size down, so 3 acts as 2 and the 400x300 image decodes
                // at 200x150.
                sampleSize++;
            } else {
                break;
            }
        }
        return sampleSize;
    }


    // maps each group title to its list of bitmaps
    private void buildChildData() {

        // Each group gets exactly one child: the whole eight-bitmap list for that category.
        ArrayList<ArrayList<Bitmap>> beardChild = new ArrayList<ArrayList<Bitmap>>();
        beardChild.add(beardBitmaps);

        ArrayList<ArrayList<Bitmap>> capChild = new ArrayList<ArrayList<Bitmap>>();
        capChild.add(capsBitmaps);

        ArrayList<ArrayList<Bitmap>> earChild = new ArrayList<ArrayList<Bitmap>>();
        earChild.add(earBitmaps);

        ArrayList<ArrayList<Bitmap>> eyeChild = new ArrayList<ArrayList<Bitmap>>();
        eyeChild.add(eyeBitmaps);

        ArrayList<ArrayList<Bitmap>> faceChild = new ArrayList<ArrayList<Bitmap>>();
        faceChild.add(faceBitmaps);

        ArrayList<ArrayList<Bitmap>> hairChild = new ArrayList<ArrayList<Bitmap>>();
        hairChild.add(hairBitmaps);


        ArrayList<ArrayList<Bitmap>> headChild = new ArrayList<ArrayList<Bitmap>>();
        headChild.add(headBitmaps);

        ArrayList<ArrayList<Bitmap>> hornChild = new ArrayList<ArrayList<Bitmap>>();
        hornChild.add(hornBitmaps);

        ArrayList<ArrayList<Bitmap>> maskChild = new ArrayList<ArrayList<Bitmap>>();
        maskChild.add(maskBitmaps);

        ArrayList<ArrayList<Bitmap>> mouthChild = new ArrayList<ArrayList<Bitmap>>();
        mouthChild.add(mouthBitmaps);

        ArrayList<ArrayList<Bitmap>> mustacheChild = new ArrayList<ArrayList<Bitmap>>();
        mustacheChild.add(mustacheBitmaps);

        ArrayList<ArrayList<Bitmap>> noseChild = new ArrayList<ArrayList<Bitmap>>();
        noseChild.add(noseBitmaps);

        ArrayList<ArrayList<Bitmap>> pimplesChild = new ArrayList<ArrayList<Bitmap>>();
        pimplesChild.add(pimplesBitmaps);

        ArrayList<ArrayList<Bitmap>> specsChild = new ArrayList<ArrayList<Bitmap>>();
        specsChild.add(specsBitmaps);

        // Set up our child
        groupChildren = new HashMap<String, List<ArrayList<Bitmap>>>();

        // Keys come from groupTitles by index, so title i is paired with the list loadGroup built
        // for case i.
        groupChildren.put(groupTitles.get(0), beardChild);
        groupChildren.put(groupTitles.get(1), capChild);
        groupChildren.put(groupTitles.get(2), earChild);
        groupChildren.put(groupTitles.get(3), eyeChild);
        groupChildren.put(groupTitles.get(4), faceChild);
        groupChildren.put(groupTitles.get(5), hairChild);
        groupChildren.put(groupTitles.get(6), headChild);
        groupChildren.put(groupTitles.get(7), hornChild);
        groupChildren.put(groupTitles.get(8), maskChild);
        groupChildren.put(groupTitles.get(9), mouthChild);
        groupChildren.put(groupTitles.get(10), mustacheChild);
        groupChildren.put(groupTitles.get(11), noseChild);
        groupChildren.put(groupTitles.get(12), pimplesChild);
        groupChildren.put(groupTitles.get(13), specsChild);


    }

    @Override
    public void onBackPressed() {
        // Only delegates, so back navigation behaves as the default.
        super.onBackPressed();
    }
}
