/*
 * Drives the collage editing screen: onCreate reads the layout index and slot count from the
 * launching intent, shows a grid fragment for that layout, and wires a bottom tool bar whose
 * buttons slide in one option panel at a time (border size, background image, background color,
 * frame, overlay, color effect) or open the sticker picker or the text dialog. The currentPage
 * value records what is open; each tool-bar handler first hides the panel it names, and handleBack
 * uses it to step back, finishing the screen from the home page. Choices are written to static
 * fields of PixConfig, ZoomableRelativeLayout and FrameLoadState and pushed into the current
 * GridMakerFragment, which a frame pick replaces after a one-second delay. Image and text stickers
 * become StickerView children of the canvas layout, and a single static activeEditView is kept in
 * edit mode. The done button draws the square main layout into a bitmap, saves it as a PNG on a
 * background thread and opens the share screen with its path.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.photo_grid_maker.adapter.PickerAdapter;
import com.velradex.photo.pix.photo_grid_maker.fragment.GridFragment;
import com.velradex.photo.pix.utilities.BitmapFilters;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.ColorPickerSeekBar;
import com.velradex.photo.pix.utilities.FontAdapter;
import com.velradex.photo.pix.utilities.PixConfig;
import com.velradex.photo.pix.utilities.ShareActivityMain;
import com.velradex.photo.pix.utilities.StyledTextView;
import com.velradex.photo.pix.utilities.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CollageActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, PickerAdapter.BackgroundListener,
        PickerAdapter.StickerColorListener, PickerAdapter.EffectListener, PickerAdapter.FrameListener, PickerAdapter.OverlayListener, ClassicView.KeyBackListener, FontAdapter.FontSelectListener {

    /**
     * Request code for the sticker picker started by stickersButton. onActivityResult adds a
     * sticker only when this code comes back together with RESULT_OK; any other result just
     * restores the sticker button's tint and the home page.
     */
    private static final int STICKER_REQUEST_CODE = 101;

    /**
     * Typeface used both by the text preview and by the rendered text sticker. onFontSelected
     * replaces it from fontPaths; because it is static, a new text sticker, and a later instance
     * of this activity, starts with the last font picked until another is chosen.
     */
    private static Typeface textFont;
    /**
     * Index of the collage slot that color effects target, 1 to 6, with 0 meaning no slot is
     * picked. onCreate sets it to 0, and both the color effects button and applyColorEffect refuse
     * to work on 0. Within this file nothing else writes it.
     */
    public static int selectedSlot;
    /**
     * The StickerView currently in edit mode. setActiveEditView and the onEdit callbacks swap it
     * so that one sticker at a time is in edit mode, and captureView and hideStickerEdit clear
     * edit mode on it. Being static, it is reachable from hideStickerEdit without an instance.
     */
    private static StickerView activeEditView;

    /**
     * Bottom tool-bar buttons. Each drawable is tinted clickColor while its panel or screen is
     * open and deafaltColor otherwise, and the handlers set the default tint back by hand whenever
     * they close a panel.
     */
    private ImageButton
            framesButton, overlayButton, stickersButton, colorEffectsButton, backgroundsButton, textButton;
    /**
     * Scroll view holding the tool bar. The text button hides it while the text dialog is up;
     * text_no and handleBack show it again with slideUpAnim, and text_yes with slideInAnim.
     */
    private HorizontalScrollView toolScroll;
    private Animation slideUpAnim;

    /**
     * Option panels that slide in over the canvas; each opening handler first hides the panel that
     * currentPage records, which keeps one open at a time. canvasLayout is the parent of the
     * StickerViews that addSticker and the text_yes handler add.
     */
    private RelativeLayout overlayPanel, canvasLayout, framesPanel, backgroundPanel, colorEffectsPanel;
    /**
     * colorEffectsList gets its adapter only after the background task in onCreate has built the
     * 21 filter thumbnails, and pickColorList only after the worker thread has drawn the 20 color
     * circles. Until then both lists show nothing.
     */
    private RecyclerView colorEffectsList, pickColorList;
    private RelativeLayout pickColorPanel;
    /**
     * Scratch index written by pickFrame, pickStickerColor and onActivityResult. Each reader uses
     * it right after writing it, as the sticker position inside the chosen group or as the color
     * position, so no value carries over from one use to the next.
     */
    private int stickerPosition;

    /**
     * ClassicView inside the text dialog that shows the text with the current style.
     * updateTextPreview copies the text and seven style values into it and redraws it.
     */
    private ClassicView textPreview;
    /**
     * Border slider value divided by 10, kept so reopening the border panel restores strokeWidth
     * from it, with 0 restoring width 1. showTextDialog does not reset it, so a new text gets the
     * previous border width once the border panel is opened.
     */
    private int lastBorderWidth;
    /**
     * effectBitmap is the decoded color_effect sample; scaledEffectBitmap is its 60 by 60 copy
     * that createEffectThumbnails filters into the effect list previews. Both are written on the
     * background task in onCreate.
     */
    private Bitmap effectBitmap, scaledEffectBitmap;
    /**
     * Filter number handed to BitmapFilters.applyFilter, set by pickEffect to the list position
     * plus one, so it runs from 1 to 21 to match the thumbnails.
     */
    private int effectIndex;

    /**
     * Progress dialog shown while the collage is saved, while a frame reloads and while a color
     * effect is computed; each task's onPreExecute shows it and onPostExecute hides it, and
     * onPause also hides it.
     */
    private MetaballDialog loadingDialog;

    /**
     * Sub-panels of the text dialog for font, border, shadow, opacity and text color. Each
     * sub-panel button hides every other visible one before showing its own, and text_yes and
     * text_no hide them all.
     */
    private LinearLayout fontLayout, borderLayout, shadowLayout, opacityLayout, textColorLayout;
    /**
     * slideInAnim opens a panel and slideOutAnim closes one; each panel change starts the
     * animation before setting the visibility.
     */
    private Animation slideInAnim, slideOutAnim;
    /**
     * Panel holding the border size and corner radius sliders, opened by sizeButton.
     */
    private LinearLayout sizePanel;
    /**
     * False until the text color picker is first touched; its color callbacks are ignored while it
     * is false, so color changes reported before any touch leave textColor alone. Only
     * closeCollage sets it back to false.
     */
    private boolean textColorPicked;
    /**
     * The grid fragment currently shown. loadFrameFragment replaces it on each frame pick;
     * background, border size and color effect changes act on it through backgroundView,
     * updateMargins and setFrameImage.
     */
    private GridMakerFragment collageFragment;
    /**
     * Absolute path of the last saved collage, or null if saving failed; sent to the share screen
     * as share_path.
     */
    private String savedPath;
    /**
     * Slot count of the collage from the no_of_frames extra. loadFrameFragment uses it to pick the
     * layout table, the frame thumbnail table and the fragment tag.
     */
    private PixConfig.FrameCount frameMode;
    /**
     * Index of the layout within the table for frameMode, 0 to 14. It starts from the
     * key_image_pos extra and pickFrame changes it.
     */
    private int layoutIndex;

    /**
     * Buttons of the text dialog's own tool bar, found in textDialog rather than in the activity
     * layout.
     */
    public ImageButton textEditButton, fontButton, borderButton, textColorButton, shadowButton, opacityButton;
    /**
     * Border, shadow and opacity sliders of the text dialog, each given a maximum of 100 in
     * onCreate.
     */
    DiscreteSeekBar borderSeekBar, shadowSeekBar, opacitySeekBar;

    /**
     * Text dialog built once in onCreate and reused for each new text; showTextDialog resets the
     * style values each time it is shown.
     */
    private Dialog textDialog;
    /**
     * Screen size in pixels from the display metrics. A screen of at least 1000 by 1000 gets the
     * larger color circles in createColorCircle.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Square area holding the collage; the global layout listener in onCreate sizes it and the
     * done button captures it.
     */
    private RelativeLayout mainLayout;
    /**
     * Image view for the chosen overlay; pickOverlay sets it and onCreate restores
     * PixConfig.overlayResource into it.
     */
    private ImageView effectImage;
    private ImageButton bgColorButton, sizeButton, sizeIcon, cornerIcon;

    /**
     * Font asset paths; onFontSelected indexes this array with the font list position.
     */
    private String[] fontPaths = {"fonts/Adler.ttf", "fonts/BLKCHCRY.TTF", "fonts/earwig factory rg.ttf",
            "fonts/good times rg.ttf", "fonts/HOMOARAK.TTF", "fonts/MetalMacabre.ttf", "fonts/njnaruto.ttf",
            "fonts/Precious.ttf", "fonts/Quikhand.ttf", "fonts/SCRIPALT.ttf", "fonts/SCRIPTIN.ttf",
            "fonts/sofachrome rg.ttf", "fonts/sofachrome rg it.ttf", "fonts/still time.ttf"};
    /**
     * Which panel, screen or text sub-panel is open. Tool-bar handlers read it to know what to
     * close and return early when their own page is already set; handleBack reads it to choose
     * what back does.
     */
    private Page currentPage = Page.homePage;
    /**
     * Text of the sticker being made, null until the edit dialog stores text. Border, shadow and
     * border color changes and the preview skip their work while it is null, and text_yes refuses
     * null or empty text.
     */
    private String stickerText = null;
    /**
     * Opaque white. showTextDialog does not reset it, so a new text sticker
     * starts with the last color used.
     */
    private int textColor = Color.WHITE;
    /**
     * Fully transparent. showTextDialog sets it to white for every new text.
     */
    private int borderColor = Color.TRANSPARENT;
    /**
     * Shadow color for the sticker; showTextDialog sets it to gray, and opening the shadow panel
     * sets it to DarkGray.
     */
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Shadow offset in pixels, used as both dx and dy of the shadow layer in text_yes with a fixed
     * blur of 1.5. showTextDialog sets it to 0, opening the shadow panel sets 10, and the shadow
     * slider sets value * 2 / 10.
     */
    private int shadowRadius = 0;
    /**
     * Width of the border stroke drawn over the text. showTextDialog sets 1; the border slider and
     * lastBorderWidth change it.
     */
    private int strokeWidth = 1;
    /**
     * Opacity of the whole text sticker, 0 to 0.99 once the opacity slider moves; text_yes scales
     * every pixel's alpha by it.
     */
    private float textAlpha = 1.0F;

    /**
     * Thumbnails of the background list. Entry 0 is the clear icon, so list position p above 0
     * maps to bgImageIds[p - 1]; this list has 26 entries against 25 images.
     */
    private int[] bgIconIds = {
            R.mipmap.cancle_main,
            R.drawable.bg_icon1, R.drawable.bg_icon2, R.drawable.bg_icon3,
            R.drawable.bg_icon4, R.drawable.bg_icon5, R.drawable.bg_icon6,
            R.drawable.bg_icon7, R.drawable.bg_icon8, R.drawable.bg_icon9,
            R.drawable.bg_icon10, R.drawable.bg_icon11, R.drawable.bg_icon12,
            R.drawable.bg_icon14, R.drawable.bg_icon15, R.drawable.bg_icon16,
            R.drawable.bg_icon18, R.drawable.bg_icon19, R.drawable.bg_icon20,
            R.drawable.bg_icon22, R.drawable.bg_icon23, R.drawable.bg_icon25,
            R.drawable.bg_icon26, R.drawable.bg_icon27, R.drawable.bg_icon29,
            R.drawable.bg_icon30};

    /**
     * Background images set on the fragment's backgroundView by pickBackground and remembered in
     * PixConfig.backgroundResource.
     */
    private int[] bgImageIds = {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6,
            R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9,
            R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12,
            R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16,
            R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20,
            R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_25,
            R.drawable.bg_26, R.drawable.bg_27, R.drawable.bg_29,
            R.drawable.bg_30};

    /**
     * Thumbnails of the overlay list. Entry 0 is the clear icon and positions 1 to 30 map to
     * effectImageIds[0] to [29].
     */
    private int[] overlayIconIds = {
            R.mipmap.cancle_main,
            R.drawable.overlay_icon1, R.drawable.overlay_icon2, R.drawable.overlay_icon3,
            R.drawable.overlay_icon4, R.drawable.overlay_icon5, R.drawable.overlay_icon6,
            R.drawable.overlay_icon7, R.drawable.overlay_icon8, R.drawable.overlay_icon9,
            R.drawable.overlay_icon10, R.drawable.overlay_icon11, R.drawable.overlay_icon12,
            R.drawable.overlay_icon13, R.drawable.overlay_icon14, R.drawable.overlay_icon15,
            R.drawable.overlay_icon16, R.drawable.overlay_icon17, R.drawable.overlay_icon18,
            R.drawable.overlay_icon19, R.drawable.overlay_icon20, R.drawable.overlay_icon21,
            R.drawable.overlay_icon22, R.drawable.overlay_icon23, R.drawable.overlay_icon24,
            R.drawable.overlay_icon25, R.drawable.overlay_icon26, R.drawable.overlay_icon27,
            R.drawable.overlay_icon28, R.drawable.overlay_icon29, R.drawable.overlay_icon30,
    };

    /**
     * Thumbnail table for the frame list. loadFrameFragment replaces it with the table for
     * frameMode, and since onCreate calls that before building the frame adapter, the adapter gets
     * the table for the intent's slot count.
     */
    private int[] frameResources = GridResourceIds.grid1Ids;

    /**
     * Overlay images, 30 entries, read by pickOverlay at the list position minus one.
     */
    private int[] effectImageIds = {
            R.drawable.image1, R.drawable.image2, R.drawable.image3,
            R.drawable.image4, R.drawable.image5, R.drawable.image6,
            R.drawable.image7, R.drawable.image8, R.drawable.image9,
            R.drawable.image10, R.drawable.image11, R.drawable.image12,
            R.drawable.image13, R.drawable.image14, R.drawable.image15,
            R.drawable.image16, R.drawable.image17, R.drawable.image18,
            R.drawable.image19, R.drawable.image20, R.drawable.image21,
            R.drawable.image22, R.drawable.image23, R.drawable.image24,
            R.drawable.image25, R.drawable.image26, R.drawable.image27,
            R.drawable.image28, R.drawable.image29, R.drawable.image30
    };

    /**
     * Filled by createEffectThumbnails on the background task in onCreate, then handed to the
     * effect list's adapter.
     */
    private ArrayList<Bitmap> effectBitmaps = new ArrayList<>();

    /**
     * Sticker groups 0 to 9 in onActivityResult map to these ten tables in declaration order,
     * animals first and tattoos last, each holding eight stickers indexed by the stickerposition
     * extra. The Integer[] tables unbox when passed to addSticker.
     */
    private int[] animalIds = {
            R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4,
            R.drawable.animal_5, R.drawable.animal_6, R.drawable.animal_7, R.drawable.animal_8
    };

    private int[] birdIds = {
            R.drawable.bird_1, R.drawable.bird_2, R.drawable.bird_3, R.drawable.bird_4,
            R.drawable.bird_5, R.drawable.bird_6, R.drawable.bird_7, R.drawable.bird_8
    };
    private int[] birthdayIds = {
            R.drawable.birthday_1, R.drawable.birthday_2, R.drawable.birthday_3, R.drawable.birthday_4,
            R.drawable.birthday_5, R.drawable.birthday_6, R.drawable.birthday_7, R.drawable.birthday_8
    };
    private Integer[] flowerIds = {
            R.drawable.flower_1, R.drawable.flower_2, R.drawable.flower_3, R.drawable.flower_4,
            R.drawable.flower_5, R.drawable.flower_6, R.drawable.flower_7, R.drawable.flower_8
    };
    private Integer[] friendIds = {
            R.drawable.friend_1, R.drawable.friend_2, R.drawable.friend_3, R.drawable.friend_4,
            R.drawable.friend_5, R.drawable.friend_6, R.drawable.friend_7, R.drawable.friend_8
    };
    private Integer[] fruitIds = {
            R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3, R.drawable.fruit_4,
            R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_7, R.drawable.fruit_8
    };
    private Integer[] ghostIds = {
            R.drawable.ghost_1, R.drawable.ghost_2, R.drawable.ghost_3, R.drawable.ghost_4,
            R.drawable.ghost_5, R.drawable.ghost_6, R.drawable.ghost_7, R.drawable.ghost_8
    };
    private int[] loveIds = {
            R.drawable.love_1, R.drawable.love_2, R.drawable.love_3, R.drawable.love_4,
            R.drawable.love_5, R.drawable.love_6, R.drawable.love_7, R.drawable.love_8
    };
    private int[] smileyIds = {
            R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4,
            R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8
    };
    private int[] tattooIds = {
            R.drawable.tatoo_1, R.drawable.tatoo_2, R.drawable.tatoo_3, R.drawable.tatoo_4,
            R.drawable.tatoo_5, R.drawable.tatoo_6, R.drawable.tatoo_7, R.drawable.tatoo_8
    };

    /**
     * Layout tables for one to six slots, 15 layouts each. loadFrameFragment picks the table from
     * frameMode and indexes it with layoutIndex, so layoutIndex must stay from 0 to 14.
     */
    int[] singleLayoutIds = {
            R.layout.single1_fragment_layout, R.layout.single2_fragment_layout, R.layout.single3_fragment_layout,
            R.layout.single4_fragment_layout, R.layout.single5_fragment_layout, R.layout.single6_fragment_layout,
            R.layout.single7_fragment_layout, R.layout.single8_fragment_layout, R.layout.single9_fragment_layout,
            R.layout.single10_fragment_layout, R.layout.single11_fragment_layout, R.layout.single12_fragment_layout,
            R.layout.single13_fragment_layout, R.layout.single14_fragment_layout, R.layout.single15_fragment_layout
    };
    int[] twoLayoutIds = {
            R.layout.two1_fragment_layout, R.layout.two2_fragment_layout, R.layout.two3_fragment_layout,
            R.layout.two4_fragment_layout, R.layout.two5_fragment_layout, R.layout.two6_fragment_layout,
            R.layout.two7_fragment_layout, R.layout.two8_fragment_layout, R.layout.two9_fragment_layout,
            R.layout.two10_fragment_layout, R.layout.two11_fragment_layout, R.layout.two12_fragment_layout,
            R.layout.two13_fragment_layout, R.layout.two14_fragment_layout, R.layout.two15_fragment_layout
    };
    int[] tripleLayoutIds = {
            R.layout.triple1_fragment_layout, R.layout.triple2_fragment_layout, R.layout.triple3_fragment_layout,
            R.layout.triple4_fragment_layout, R.layout.triple5_fragment_layout, R.layout.triple6_fragment_layout,
            R.layout.triple7_fragment_layout, R.layout.triple8_fragment_layout, R.layout.triple9_fragment_layout,
            R.layout.triple10_fragment_layout, R.layout.triple11_fragment_layout, R.layout.triple12_fragment_layout,
            R.layout.triple13_fragment_layout, R.layout.triple14_fragment_layout, R.layout.triple15_fragment_layout
    };
    int[] fourLayoutIds = {
            R.layout.four1_fragment_layout, R.layout.four2_fragment_layout, R.layout.four3_fragment_layout,
            R.layout.four4_fragment_layout, R.layout.four5_fragment_layout, R.layout.four6_fragament_layout,
            R.layout.four7_fragment_layout, R.layout.four8_fragment_layout, R.layout.four9_fragment_layout,
            R.layout.four10_fragment_layout, R.layout.four11_fragment_layout, R.layout.four12_fragment_layout,
            R.layout.four13_fragment_layout, R.layout.four14_fragment_layout, R.layout.four15_fragment_layout
    };
    int[] fiveLayoutIds = {
            R.layout.five1_fragment_layout, R.layout.five2_fragment_layout, R.layout.five3_fragment_layout,
            R.layout.five4_fragment_layout, R.layout.five5_fragment_layout, R.layout.five6_fragment_layout,
            R.layout.five7_fragment_layout, R.layout.five8_fragment_layout, R.layout.five9_fragment_layout,
            R.layout.five10_fragment_layout, R.layout.five11_fragment_layout, R.layout.five12_fragment_layout,
            R.layout.five13_fragment_layout, R.layout.five14_fragment_layout, R.layout.five15_fragment_layout
    };
    int[] sixLayoutIds = {
            R.layout.sixth1_fragment_layout, R.layout.sixth2_fragment_layout, R.layout.sixth3_fragment_layout,
            R.layout.sixth4_fragment_layout, R.layout.sixth5_fragment_layout, R.layout.sixth6_fragment_layout,
            R.layout.sixth7_fragment_layout, R.layout.sixth8_fragment_layout, R.layout.sixth9_fragment_layout,
            R.layout.sixth10_fragment_layout, R.layout.sixth11_fragment_layout, R.layout.sixth12_fragment_layout,
            R.layout.sixth13_fragment_layout, R.layout.sixth14_fragment_layout, R.layout.sixth15_fragment_layout
    };

    /**
     * Twenty color resources. The worker thread in onCreate draws one circle per entry in this
     * order, so a tap at position p in the color list maps back to meterialColorIds[p] in
     * applyBackgroundColor.
     */
    int[] meterialColorIds = {
            R.color.meterial0, R.color.meterial1,
            R.color.meterial2, R.color.meterial3, R.color.meterial4,
            R.color.meterial5, R.color.meterial6, R.color.meterial7,
            R.color.meterial8, R.color.meterial9, R.color.meterial10,
            R.color.meterial11, R.color.meterial12, R.color.meterial13,
            R.color.meterial14, R.color.meterial15, R.color.meterial16,
            R.color.meterial17, R.color.meterial18, R.color.meterial19,
    };

    /**
     * Wires the whole screen in one pass: state resets and the first fragment come first, then
     * view lookups, list adapters, tool-bar handlers, sliders and finally the text dialog and its
     * handlers. resetButtonColors is called only after the text dialog buttons are found, because
     * it tints them too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage);
        // A fresh screen has no slot picked, so color effects stay refused until one is.
        CollageActivity.selectedSlot = 0;
        // Both static holders are reset before loadFrameFragment creates the grid fragment.
        FrameLoadState.reset();
        PixConfig.resetState();
        Bundle extras = getIntent().getExtras();
        // key_image_pos selects the layout inside the table for the slot count, defaulting to 0.
        layoutIndex = extras.getInt("key_image_pos", 0);
        try {
            // A failed cast is only logged and leaves frameMode unset.
            frameMode = (PixConfig.FrameCount) extras.getSerializable("no_of_frames");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false adds the fragment, since the container holds none yet; reloadFrame later passes
        // true to replace it.
        loadFrameFragment(false);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.main_layout1);
        sizePanel = (LinearLayout) findViewById(R.id.size_seekbar);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen size feeds createColorCircle and the 1000 px threshold in onClick.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        ImageButton doneButton = (ImageButton) findViewById(R.id.done);
        overlayPanel = (RelativeLayout) findViewById(R.id.overlay_view);
        RecyclerView overlayList = (RecyclerView) findViewById(R.id.overlay_recycle);
        overlayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The overlay, background, frame, effect and color lists share PickerAdapter; the
        // EditorTab value passed in differs per list.
        overlayList.setAdapter(new PickerAdapter(this, overlayIconIds, PixConfig.EditorTab.OVERLAYS));
        backgroundPanel = (RelativeLayout) findViewById(R.id.bg_view1);
        RecyclerView backgroundList = (RecyclerView) findViewById(R.id.bg_view1_recycle);
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(new PickerAdapter(this, bgIconIds, PixConfig.EditorTab.BACKGROUND));
        canvasLayout = (RelativeLayout) findViewById(R.id.framelayout);
        bgColorButton = (ImageButton) findViewById(R.id.bg_color);
        sizeButton = (ImageButton) findViewById(R.id.bg_size);
        framesButton = (ImageButton) findViewById(R.id.frames);
        overlayButton = (ImageButton) findViewById(R.id.overlay);
        stickersButton = (ImageButton) findViewById(R.id.stickers);
        sizeIcon = (ImageButton) findViewById(R.id.size11);
        cornerIcon = (ImageButton) findViewById(R.id.corner11);
        textButton = (ImageButton) findViewById(R.id.text);
        colorEffectsButton = (ImageButton) findViewById(R.id.color_effects);
        backgroundsButton = (ImageButton) findViewById(R.id.backgrounds);
        final RelativeLayout backgroundScroll = (RelativeLayout) findViewById(R.id.background_scroll);
        toolScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
        colorEffectsPanel = (RelativeLayout) findViewById(R.id.color_effects_view);
        colorEffectsList = (RecyclerView) findViewById(R.id.color_effects_recycle);
        colorEffectsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        overlayButton = (ImageButton) findViewById(R.id.overlay);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The size and corner icons start in the default tint; the sliders switch them to
        // clickColor only while dragging.
        sizeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        cornerIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        // Size the collage area as a square fitting above the bottom tool bar.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters after the first layout pass so the square is set once.
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Height of the tool bar area below the collage, measured by now because layout
                // has run.
                int toolBarHeight = backgroundScroll.getMeasuredHeight();
                // Side of the square is the smaller of the screen width and the height left above
                // the tool bar. Example: 1080 by 1920 with a 300 px tool bar gives min(1080, 1620)
                // = 1080.
                int squareSize = getMinSize(metrics.widthPixels, metrics.heightPixels - toolBarHeight);
                RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Left margin is a third of the spare width and top margin a tenth of the spare
                // height. In the example, left is (1080 - 1080) / 3 = 0 and top is (1920 - 1080) /
                // 10 = 84.
                squareParams.setMargins((metrics.widthPixels - squareSize) / 3, (metrics.heightPixels - squareSize) / 10, 0, 0);
                mainLayout.setLayoutParams(squareParams);
            }
        });
        loadingDialog = new MetaballDialog(this);
        effectImage = (ImageView) findViewById(R.id.effect_image);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // captureView clears edit mode on the active sticker before drawing mainLayout
                // into a new bitmap; the result is kept in PixConfig.backgroundBitmap for the
                // save.
                mainLayout.invalidate();
                PixConfig.backgroundBitmap = captureView(mainLayout);
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Saving runs off the UI thread; saveBitmap returns null on any failure,
                        // and that value is what the share screen receives.
                        savedPath = saveBitmap(PixConfig.backgroundBitmap);
                        Intent intent = new Intent(CollageActivity.this, ShareActivityMain.class);
                        intent.putExtra("share_path", savedPath);
                        startActivity(intent);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // Runs on the UI thread after the save and the start of the share screen.
                        loadingDialog.dismiss();
                    }

                    @Override
                    protected void onPreExecute() {
                        // Shown on the UI thread before the save begins.
                        loadingDialog.show();
                    }
                }.execute();
            }
        });
        bgColorButton.setOnClickListener(this);
        // Opens the border-size panel. Both slider icons are set back to default here, since only
        // an active drag tints them.
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                sizeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                cornerIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                // Hides whichever panel currentPage records and returns early if the size panel is
                // already open; stickersPage, textPage and homePage fall through to default with
                // nothing to hide.
                switch (currentPage) {
                    case sizePage:
                        return;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                // The new page is recorded before the slide-in starts, so the next tool-bar tap or
                // back press closes this panel.
                currentPage = Page.sizePage;
                sizePanel.startAnimation(slideInAnim);
                sizePanel.setVisibility(View.VISIBLE);
            }
        });
        framesPanel = (RelativeLayout) findViewById(R.id.frames_view);
        RecyclerView framesList = (RecyclerView) findViewById(R.id.frames_recycle);
        framesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        LinearLayout.LayoutParams frameItemParams = new LinearLayout.LayoutParams((int) (screenWidth / 6.5F), (int) (screenHeight / 6.5F));
        frameItemParams.leftMargin = screenWidth / 43;
        frameItemParams.rightMargin = screenWidth / 43;
        frameItemParams.topMargin = 5;
        frameItemParams.bottomMargin = 2;
        // The adapter gets the thumbnail table chosen by loadFrameFragment, with the current
        // layout marked as selected.
        PickerAdapter framesAdapter = new PickerAdapter(this, frameResources, PixConfig.EditorTab.FRAMES);
        framesAdapter.setSelectedPosition(layoutIndex);
        framesList.setAdapter(framesAdapter);
        // Build the color effect previews off the UI thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs on the background thread: decode the sample, shrink it to 60 by 60 and
                // build the 21 filtered thumbnails before any adapter sees them.
                effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_effect);
                scaledEffectBitmap = Bitmap.createScaledBitmap(effectBitmap, 60, 60, true);
                createEffectThumbnails(scaledEffectBitmap);
                final PickerAdapter effectsAdapter = new PickerAdapter(CollageActivity.this, effectBitmaps, PixConfig.EditorTab.EFFECTS);
                // The list is attached on the UI thread, since RecyclerView may only be touched
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        colorEffectsList.setAdapter(effectsAdapter);
                    }
                });
                return null;
            }
        }.execute();
        pickColorPanel = (RelativeLayout) findViewById(R.id.pick_color);
        pickColorList = (RecyclerView) findViewById(R.id.pick_color_recycle);
        pickColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Builds the 20 color circles on a plain thread; only the adapter setup is posted back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> colorBitmaps = new ArrayList<>();
                // 20 is the length of meterialColorIds, one circle per color.
                for (int i = 0; i < 20; i++) {
                    colorBitmaps.add(createColorCircle(ContextCompat.getColor(CollageActivity.this, meterialColorIds[i])));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PickerAdapter colorAdapter = new PickerAdapter(CollageActivity.this, colorBitmaps, PixConfig.EditorTab.STICKER_COLOR);
                        pickColorList.setAdapter(colorAdapter);
                    }
                });
            }
        }).start();
        // Opens the frame list with the same close-then-open steps as the size button, returning
        // early if the frame panel is already open.
        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        return;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = Page.framesPage;
                framesPanel.startAnimation(slideInAnim);
                framesPanel.setVisibility(View.VISIBLE);
                System.gc();
            }
        });
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        return;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = Page.overlayPage;
                overlayPanel.startAnimation(slideInAnim);
                overlayPanel.setVisibility(View.VISIBLE);
            }
        });
        // Opens the sticker picker screen instead of a panel. Any open panel is closed first;
        // stickersPage then stays recorded until onActivityResult or handleBack sets the home page
        // again.
        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    case stickersPage:
                        return;
                    default:
                        break;
                }
                currentPage = Page.stickersPage;
                Intent intent = new Intent(getApplicationContext(), PhotoGridStickerActivity.class);
                // The choice comes back in onActivityResult as the group and stickerposition
                // extras.
                startActivityForResult(intent, STICKER_REQUEST_CODE);
                System.gc();
            }
        });
        // Opens the text dialog. The tool bar is hidden first, before the switch, and stays hidden
        // until text_yes, text_no or handleBack shows it again.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                toolScroll.startAnimation(slideOutAnim);
                toolScroll.setVisibility(View.INVISIBLE);
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    case textPage:
                        return;
                    default:
                        break;
                }
                currentPage = Page.textPage;
                // Resets the text style and shows the dialog with the edit dialog on top.
                showTextDialog();
            }
        });
        // Initial state: the home page with every tool-bar icon in the default tint.
        currentPage = Page.homePage;
        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        // Opens the background image list, returning early if it is already open.
        backgroundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        return;
                    case colorPage:
                        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        pickColorPanel.startAnimation(slideOutAnim);
                        pickColorPanel.setVisibility(View.INVISIBLE);
                        break;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = Page.bgPage;
                backgroundPanel.startAnimation(slideInAnim);
                backgroundPanel.setVisibility(View.VISIBLE);
            }
        });
        // Opens the color effects list with the same close-then-open steps as the other tool-bar
        // buttons, returning early if it is already open.
        colorEffectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No gallery slot is picked yet (see selectedSlot), so no panel opens.
                if (CollageActivity.selectedSlot == 0) {
                    Toast.makeText(getApplicationContext(), "please select the gallery image to apply coloreffects", Toast.LENGTH_SHORT).show();
                } else {
                    colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    switch (currentPage) {
                        case sizePage:
                            sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                            sizePanel.startAnimation(slideOutAnim);
                            sizePanel.setVisibility(View.INVISIBLE);
                            break;
                        case bgPage:
                            backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                            backgroundPanel.startAnimation(slideOutAnim);
                            backgroundPanel.setVisibility(View.INVISIBLE);
                            break;
                        case colorPage:
                            bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                            pickColorPanel.startAnimation(slideOutAnim);
                            pickColorPanel.setVisibility(View.INVISIBLE);
                            break;
                        case framesPage:
                            framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                            framesPanel.startAnimation(slideOutAnim);
                            framesPanel.setVisibility(View.INVISIBLE);
                            break;
                        case overlayPage:
                            overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                            overlayPanel.startAnimation(slideOutAnim);
                            overlayPanel.setVisibility(View.INVISIBLE);
                            break;
                        case colorEffectsPage:
                            return;
                        default:
                            break;
                    }
                    currentPage = Page.colorEffectsPage;
                    colorEffectsPanel.startAnimation(slideInAnim);
                    colorEffectsPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        // The starting progress of 10 is replaced by PixConfig.borderSize before the listener is
        // attached.
        DiscreteSeekBar sizeSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_size);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(10);
        DiscreteSeekBar cornerSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_corner);
        cornerSeekBar.setMax(100);
        cornerSeekBar.setProgress(PixConfig.cornerRadius);
        cornerSeekBar.setProgress(PixConfig.cornerRadius);
        // Corner radius from 0 to 100 is copied into both PixConfig.cornerRadius and
        // ZoomableRelativeLayout.cornerRadius; no redraw is requested from here.
        cornerSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                PixConfig.cornerRadius = value;
                ZoomableRelativeLayout.cornerRadius = value;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                cornerIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                cornerIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
            }
        });
        sizeSeekBar.setProgress(PixConfig.borderSize);
        sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Spacing is half the border size with a floor of 1, and the fragment then
                // re-applies its margins. Example: progress 7 gives spacing 3; progress 2 or 0
                // gives 1.
                PixConfig.borderSize = seekBar.getProgress();
                PixConfig.spacing = PixConfig.borderSize / 2;
                if (PixConfig.spacing <= 1) {
                    PixConfig.spacing = 1;
                }
                collageFragment.updateMargins();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                sizeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                sizeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
            }
        });
        // Restores the overlay kept in PixConfig; 0 means none.
        if (PixConfig.overlayResource != 0) {
            effectImage.setImageResource(PixConfig.overlayResource);
        }
        // Empty listener; panels are hidden by setVisibility right after their animation starts,
        // not when it ends.
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The text dialog has no title, full-screen flags, full width, vertical centering and a
        // transparent window background.
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View textDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_dialog1, null);
        textDialog.setContentView(textDialogView);
        if (textDialog.getWindow() != null) {
            textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so back and outside touches do not close it; text_yes, text_no and the
        // textPage case of handleBack dismiss it.
        textDialog.setCancelable(false);
        textEditButton = (ImageButton) textDialog.findViewById(R.id.textedit);
        fontButton = (ImageButton) textDialog.findViewById(R.id.texttype);
        borderButton = (ImageButton) textDialog.findViewById(R.id.textboarder);
        textColorButton = (ImageButton) textDialog.findViewById(R.id.textcolor);
        Button textYesButton = (Button) textDialog.findViewById(R.id.text_yes);
        shadowButton = (ImageButton) textDialog.findViewById(R.id.textshadow);
        opacityButton = (ImageButton) textDialog.findViewById(R.id.textopacity);
        RelativeLayout textPreviewLayout = (RelativeLayout) textDialog.findViewById(R.id.text_lay);
        fontLayout = (LinearLayout) textDialog.findViewById(R.id.font_lay);
        ColorPickerSeekBar borderColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textboardercolor);
        borderSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbar);
        borderLayout = (LinearLayout) textDialog.findViewById(R.id.textboarderlay);
        ColorPickerSeekBar textColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textcolorpicker);
        ColorPickerSeekBar shadowColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textshadowcolor);
        shadowSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbarshadow);
        shadowLayout = (LinearLayout) textDialog.findViewById(R.id.textshadowlay);
        opacitySeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.opacityseekbar);
        opacityLayout = (LinearLayout) textDialog.findViewById(R.id.textopacitylay);
        textColorLayout = (LinearLayout) textDialog.findViewById(R.id.textColorLinear);
        // The preview view is created in code and placed in text_lay of the dialog.
        textPreview = new ClassicView(this);
        textPreviewLayout.addView(textPreview);
        // Comes after the text dialog button lookups, because it tints those six buttons as well.
        resetButtonColors();
        // Opens the edit dialog for the text itself, first hiding any visible sub-panel.
        // currentPage is not changed here.
        textEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                showEditTextDialog();
            }
        });
        // Horizontal font list; the activity is passed to FontAdapter and implements its
        // FontSelectListener.
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this);
        fontLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView fontList = (RecyclerView) textDialog.findViewById(R.id.textRecyclear);
        fontList.setLayoutManager(fontLayoutManager);
        fontList.setAdapter(new FontAdapter(this, fontPaths));
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                // A second tap on the font button leaves the panel open, since currentPage is
                // already fontPage.
                if (currentPage != Page.fontPage) {
                    currentPage = Page.fontPage;
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideInAnim);
                    fontLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                // Opening the border panel restores the last border width, 0 becoming 1, and
                // redraws the preview if text exists.
                if (currentPage != Page.borderPage) {
                    currentPage = Page.borderPage;
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    if (stickerText != null) {
                        if (lastBorderWidth == 0) {
                            strokeWidth = 1;
                        } else {
                            strokeWidth = lastBorderWidth;
                        }
                        updateTextPreview();
                    }
                    borderLayout.startAnimation(slideInAnim);
                    borderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Border slider starts at 0; its value divided by 10 becomes the stroke width.
        borderSeekBar.setMax(100);
        borderSeekBar.setProgress(0);
        borderSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (stickerText != null) {
                    // Example: value 35 gives width 3, value 0 gives width 1, and values 1 to 9
                    // give 0. lastBorderWidth keeps value / 10 so reopening the panel restores it.
                    if (value == 0) {
                        strokeWidth = 1;
                    } else {
                        strokeWidth = value / 10;
                    }
                    lastBorderWidth = value / 10;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
        });
        // Opens the text color picker with the same hide-others steps as the font button.
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage != Page.textColorPage) {
                    currentPage = Page.textColorPage;
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideInAnim);
                    textColorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Border and shadow colors change only once text exists.
        borderColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (stickerText != null) {
                    borderColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {}

            @Override
            public void onStopTracking(SeekBar seekBar) {}
        });
        shadowColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (stickerText != null) {
                    shadowColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {}

            @Override
            public void onStopTracking(SeekBar seekBar) {}
        });
        textColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Changes count only after the picker has been touched; onStartTracking sets the
                // flag.
                if (textColorPicked) {
                    textColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
                textColorPicked = true;
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {}
        });
        // Cancel: hides the sub-panels, closes the dialog without making a sticker and shows the
        // tool bar again. The typed text and style stay in their fields until showTextDialog
        // resets them.
        textDialog.findViewById(R.id.text_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                textDialog.dismiss();
                textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                toolScroll.startAnimation(slideUpAnim);
                toolScroll.setVisibility(View.VISIBLE);
                currentPage = Page.homePage;
            }
        });
        // Confirm: turns the text and style into a bitmap sticker on the canvas, or shows a toast
        // when there is no text.
        textYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null and empty text are refused; the edit dialog's cancel path can leave an
                // empty string here.
                if (stickerText != null && stickerText.length() != 0) {
                    if (fontLayout.getVisibility() == View.VISIBLE) {
                        fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        fontLayout.setVisibility(View.INVISIBLE);
                    }
                    if (borderLayout.getVisibility() == View.VISIBLE) {
                        borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        borderLayout.setVisibility(View.INVISIBLE);
                    }
                    if (shadowLayout.getVisibility() == View.VISIBLE) {
                        shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        shadowLayout.setVisibility(View.INVISIBLE);
                    }
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        opacityLayout.setVisibility(View.INVISIBLE);
                    }
                    if (textColorLayout.getVisibility() == View.VISIBLE) {
                        textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        textColorLayout.setVisibility(View.INVISIBLE);
                    }
                    toolScroll.startAnimation(slideInAnim);
                    toolScroll.setVisibility(View.VISIBLE);
                    // Used only to get textWidth and textHeight for the bitmap below. It is never
                    // added to a layout.
                    StyledTextView textSticker = new StyledTextView(getApplicationContext());
                    textSticker.setTextStyle(stickerText, CollageActivity.textFont, textColor, shadowColor,
                            borderColor, strokeWidth, shadowRadius, textAlpha);
                    textSticker.setLayoutParams(new RelativeLayout.LayoutParams(textSticker.textWidth, textSticker.textHeight));
                    canvasLayout.invalidate();
                    textDialog.dismiss();
                    System.gc();
                    // Render the styled text into a bitmap and add it as a sticker.
                    Bitmap textBitmap = Bitmap.createBitmap(textSticker.textWidth, textSticker.textHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(textBitmap);
                    Paint fillPaint = new Paint();
                    Paint strokePaint = new Paint();
                    fillPaint.setTypeface(CollageActivity.textFont);
                    strokePaint.setTypeface(CollageActivity.textFont);
                    // Both paints use size 100 px and centered alignment, so x = width / 2 centers
                    // the text; y = height / 2 is the baseline, not the vertical middle.
                    fillPaint.setTextSize(100.0F);
                    strokePaint.setTextSize(100.0F);
                    fillPaint.setAntiAlias(true);
                    strokePaint.setAntiAlias(true);
                    fillPaint.setTextAlign(Paint.Align.CENTER);
                    strokePaint.setTextAlign(Paint.Align.CENTER);
                    fillPaint.setColor(textColor);
                    fillPaint.setTextSize(100.0F);
                    // Blur 1.5 with the shadow pushed shadowRadius pixels right and down; radius
                    // 10 offsets it by (10, 10), and radius 0 puts it right under the text.
                    fillPaint.setShadowLayer(1.5F, shadowRadius, shadowRadius, shadowColor);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(strokeWidth);
                    strokePaint.setColor(borderColor);
                    // The fill is drawn first and the stroke over it, so the border outlines the
                    // filled glyphs.
                    canvas.drawText(stickerText, canvas.getWidth() / 2, canvas.getHeight() / 2, fillPaint);
                    canvas.drawText(stickerText, canvas.getWidth() / 2, canvas.getHeight() / 2, strokePaint);
                    // DST_IN with a black color whose alpha comes from textAlpha scales each
                    // pixel's alpha by it. Example: textAlpha 0.5 gives (int) 127.5 = 127, shifted
                    // to 0x7F000000, so pixels keep about half their alpha; 0.99 gives 252.
                    canvas.drawColor(((int) (textAlpha * 255.0F)) << 24, PorterDuff.Mode.DST_IN);
                    final StickerView stickerView = new StickerView(getApplicationContext());
                    stickerView.setBitmap(textBitmap);
                    // Delete removes the sticker from canvasLayout; onEdit moves edit mode from
                    // the active sticker to the one passed in.
                    stickerView.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDeleteClick() {
                            canvasLayout.removeView(stickerView);
                        }

                        @Override
                        public void onEdit(StickerView editView) {
                            CollageActivity.activeEditView.setInEdit(false);
                            CollageActivity.activeEditView = editView;
                            CollageActivity.activeEditView.setInEdit(true);
                        }
                    });
                    // The sticker view fills the canvas layout.
                    RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    canvasLayout.addView(stickerView, stickerParams);
                    canvasLayout.invalidate();
                    stickerView.invalidate();
                    // The new sticker becomes the one in edit mode.
                    setActiveEditView(stickerView);
                    textDialog.dismiss();
                    textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    currentPage = Page.homePage;
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Shadow slider: radius = value * 2 / 10 in integer math. Example: 50 gives 10, 100 gives
        // 20 and 4 gives 0.
        shadowSeekBar.setMax(100);
        shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (stickerText != null) {
                    shadowRadius = value * 2 / 10;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
        });
        // Opens the shadow panel; if text exists, the shadow is set to offset 10 and DarkGray at
        // once so it shows before the slider moves.
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideOutAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage != Page.shadowPage) {
                    currentPage = Page.shadowPage;
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    if (stickerText != null) {
                        shadowRadius = 10;
                        shadowColor = ContextCompat.getColor(getApplicationContext(), R.color.DarkGray);
                        updateTextPreview();
                    }
                    shadowLayout.startAnimation(slideInAnim);
                    shadowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the opacity panel with the same hide-others steps.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (borderLayout.getVisibility() == View.VISIBLE) {
                    borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    borderLayout.startAnimation(slideOutAnim);
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                if (shadowLayout.getVisibility() == View.VISIBLE) {
                    shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    shadowLayout.startAnimation(slideOutAnim);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage != Page.opacityPage) {
                    currentPage = Page.opacityPage;
                    opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                    opacityLayout.startAnimation(slideInAnim);
                    opacityLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opacity starts at 100, the fully opaque end.
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // value * 2.55 / 255 equals value / 100, capped at 0.99. Example: 50 gives 0.5;
                // 100 gives 1.0, capped to 0.99, which text_yes turns into alpha 252.
                textAlpha = value * 2.55F / 255.0F;
                if (textAlpha >= 0.99F) {
                    textAlpha = 0.99F;
                }
                updateTextPreview();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
        });
    }

    /**
     * Sets the default tint on all fourteen tool-bar and text-dialog buttons.
     */
    private void resetButtonColors() {
        bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Builds a new GridFragment for frameMode and layoutIndex, adds it (replace false) or swaps it
     * in (replace true), then removes the previous fragment by its tag.
     */
    void loadFrameFragment(boolean replace) {
        FragmentManager fragmentManager = getFragmentManager();
        // The layout resource and slot count go into this bundle as the layout and tab arguments
        // of the new fragment.
        Bundle extras = getIntent().getExtras();
        // The tag is the slot count, f, and the layout number counted from 1. Example: FOURFRAMES
        // with layoutIndex 2 gives layout four3, tab 4 and tag 4f3; 2f1 stays if frameMode matches
        // no case.
        String tag = "2f1";
        GridMakerFragment fragment = new GridFragment();
        switch (frameMode) {
            case SINGLEFRAMES:
                frameResources = GridResourceIds.grid1Ids;
                extras.putInt("layout", singleLayoutIds[layoutIndex]);
                extras.putInt("tab", 1);
                tag = "1f" + (layoutIndex + 1);
                break;
            case TWOFRAMES:
                frameResources = GridResourceIds.grid2Ids;
                extras.putInt("layout", twoLayoutIds[layoutIndex]);
                tag = "2f" + (layoutIndex + 1);
                extras.putInt("tab", 2);
                break;
            case THREEFRAMES:
                frameResources = GridResourceIds.grid3Ids;
                extras.putInt("layout", tripleLayoutIds[layoutIndex]);
                extras.putInt("tab", 3);
                tag = "3f" + (layoutIndex + 1);
                break;
            case FOURFRAMES:
                frameResources = GridResourceIds.grid4Ids;
                extras.putInt("layout", fourLayoutIds[layoutIndex]);
                extras.putInt("tab", 4);
                tag = "4f" + (layoutIndex + 1);
                break;
            case FIVEFRAMES:
                frameResources = GridResourceIds.grid5Ids;
                extras.putInt("layout", fiveLayoutIds[layoutIndex]);
                extras.putInt("tab", 5);
                tag = "5f" + (layoutIndex + 1);
                break;
            case SIXFRAMES:
                frameResources = GridResourceIds.grid6Ids;
                extras.putInt("layout", sixLayoutIds[layoutIndex]);
                extras.putInt("tab", 6);
                tag = "6f" + (layoutIndex + 1);
                break;
            default:
                break;
        }
        // Arguments are set before the fragment is handed to the transaction.
        fragment.setArguments(extras);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            // replace is used for later frame picks, add for the first load from onCreate.
            if (replace) {
                transaction.replace(R.id.fragment_layout, fragment, tag);
            } else {
                transaction.add(R.id.fragment_layout, fragment, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // commit sits in finally, so the transaction is committed even when add or replace
            // throws.
            transaction.commit();
        }
        // Remove the previously shown collage fragment.
        if (collageFragment != null) {
            // The old tag is read before the field is cleared, then used to find and remove the
            // old fragment.
            String oldTag = collageFragment.getTag();
            collageFragment = null;
            FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
            try {
                Fragment oldFragment = fragmentManager.findFragmentByTag(oldTag);
                if (oldFragment != null) {
                    removeTransaction.remove(oldFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                removeTransaction.commit();
                fragmentManager.popBackStack();
            }
        }
        // commit only schedules the transaction, so the fragment gets frameMode before it runs its
        // lifecycle; collageFragment now points to it for later calls.
        fragment.frameMode = frameMode;
        collageFragment = fragment;
        System.gc();
    }

    /**
     * Draws a 120 by 120 swatch: a white disc with a smaller color disc over it, leaving a white
     * ring. On screens of at least 1000 by 1000 the radii are 55 and 50, a 5 px ring; otherwise 38
     * and 35, a 3 px ring. Both discs are centered at (55, 55).
     */
    private Bitmap createColorCircle(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Bitmap circleBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(circleBitmap);
        Paint colorPaint = new Paint();
        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);
        Paint ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setAntiAlias(true);
        if (screenWidth >= 1000 && screenHeight >= 1000) {
            canvas.drawCircle(55.0F, 55.0F, 55.0F, ringPaint);
            canvas.drawCircle(55.0F, 55.0F, 50.0F, colorPaint);
        } else {
            canvas.drawCircle(55.0F, 55.0F, 38.0F, ringPaint);
            canvas.drawCircle(55.0F, 55.0F, 35.0F, colorPaint);
        }
        return circleBitmap;
    }

    /**
     * Smaller of the two sizes; used for the side of the square collage.
     */
    public int getMinSize(int width, int height) {
        return Math.min(width, height);
    }

    /**
     * Writes the bitmap as a PNG named collage_ plus the current time in milliseconds, under
     * PixConfig.folderName in external storage. Returns the absolute path, or null if any step
     * throws. PNG is lossless, so the quality value 100 has no effect.
     */
    protected String saveBitmap(Bitmap bitmap) {
        String path = null;
        try {
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + PixConfig.folderName);
            directory.mkdirs();
            String fileName = "collage_" + System.currentTimeMillis() + ".png";
            File file = new File(directory, fileName);
            // A file with the same name is deleted first.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Shows the loading dialog, waits one second on the background thread, then reloads the layout
     * with replace = true on the UI thread. The dialog is dismissed when that returns.
     */
    private void reloadFrame() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The one-second wait runs on the worker thread, so the UI thread keeps
                    // drawing the dialog meanwhile.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, where fragment transactions are made.
                loadFrameFragment(true);
                loadingDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
            }
        }.execute();
    }

    /**
     * Any loading dialog still showing is dismissed when the screen pauses, for example when the
     * share screen opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Filters the source image of the selected gallery slot (1 to 6) with effectIndex on a
     * background thread, storing the result in that slot's effect bitmap. Then, on the UI thread,
     * it marks the slot in FrameLoadState and asks the fragment to apply it. Slot 0 only shows a
     * toast, and any other value does nothing. selectedSlot is read again after the work, not
     * captured.
     */
    private void applyColorEffect() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Slot N reads PixConfig.sourceBitmapN and writes the filtered copy to
                // PixConfig.effectBitmapN.
                switch (CollageActivity.selectedSlot) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "please select the gallery image to apply color effects", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 1:
                        PixConfig.effectBitmap = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap);
                        break;
                    case 2:
                        PixConfig.effectBitmap2 = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap2);
                        break;
                    case 3:
                        PixConfig.effectBitmap3 = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap3);
                        break;
                    case 4:
                        PixConfig.effectBitmap4 = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap4);
                        break;
                    case 5:
                        PixConfig.effectBitmap5 = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap5);
                        break;
                    case 6:
                        PixConfig.effectBitmap6 = BitmapFilters.applyFilter(effectIndex, PixConfig.sourceBitmap6);
                        break;
                    default:
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Back on the UI thread, the slot's load flag is set and the fragment redraws that
                // slot; for slot 0 only the dialog is dismissed.
                switch (CollageActivity.selectedSlot) {
                    case 1:
                        FrameLoadState.frame1Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    case 2:
                        FrameLoadState.frame2Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    case 3:
                        FrameLoadState.frame3Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    case 4:
                        FrameLoadState.frame4Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    case 5:
                        FrameLoadState.frame5Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    case 6:
                        FrameLoadState.frame6Loaded = true;
                        collageFragment.setFrameImage(CollageActivity.selectedSlot);
                        break;
                    default:
                        break;
                }
                loadingDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
            }
        }.execute();
    }

    /**
     * One thumbnail per filter 1 to 21, in order, so list position p shows filter p + 1, as
     * pickEffect expects. Each gets a 2 px white outline.
     */
    private void createEffectThumbnails(Bitmap bitmap) {
        for (int i = 1; i <= 21; i++) {
            Bitmap filtered = BitmapFilters.applyFilter(i, bitmap);
            Bitmap framed = Bitmap.createBitmap(filtered.getWidth(), filtered.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framed);
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2.0F);
            borderPaint.setColor(Color.WHITE);
            canvas.drawBitmap(filtered, 0.0F, 0.0F, null);
            canvas.drawRect(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), borderPaint);
            effectBitmaps.add(framed);
        }
    }

    /**
     * Starts a new text: clears it and sets a gray shadow with offset 0, stroke width 1 and full
     * opacity. textFont and lastBorderWidth keep their earlier values.
     */
    public void showTextDialog() {
        stickerText = null;
        borderColor = Color.WHITE;
        shadowColor = Color.GRAY;
        shadowRadius = 0;
        strokeWidth = 1;
        textAlpha = 1.0F;
        strokeWidth = 1;
        // With stickerText null, this call leaves the preview as it was.
        updateTextPreview();
        textDialog.show();
        // The edit dialog opens on top at once, so the text is typed before any styling.
        showEditTextDialog();
        textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Copies the text and seven style values into the preview and redraws it; does nothing until
     * text exists.
     */
    private void updateTextPreview() {
        if (stickerText != null) {
            textPreview.setTextStyle(stickerText, textFont, textColor, shadowColor, borderColor, strokeWidth, shadowRadius, textAlpha);
            textPreview.invalidate();
        }
    }

    /**
     * Builds a new small dialog for typing the text on each call. OK stores non-empty text; back
     * or an outside touch cancels and still stores what was typed; close discards it.
     */
    private void showEditTextDialog() {
        final Dialog editDialog = new Dialog(this);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext, null));
        if (editDialog.getWindow() != null) {
            editDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            editDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            editDialog.getWindow().setGravity(Gravity.CENTER);
            editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Cancelable, so back or an outside touch triggers the cancel listener below.
        editDialog.setCancelable(true);
        editDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = editDialog.getWindow().getAttributes();
        attributes.width = editDialog.getWindow().getAttributes().width;
        attributes.height = editDialog.getWindow().getAttributes().height;
        attributes.gravity = Gravity.CENTER;
        // Centered, then moved 150 px vertically by the y offset.
        attributes.y = 150;
        editDialog.getWindow().setAttributes(attributes);
        final EditText editText = (EditText) editDialog.findViewById(R.id.edittext);
        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                editDialog.dismiss();
                // Cancel keeps what was typed, even empty text; text_yes still refuses empty text.
                stickerText = editText.getText().toString();
                updateTextPreview();
            }
        });
        ImageButton okButton = (ImageButton) editDialog.findViewById(R.id.ok);
        ImageButton closeButton = (ImageButton) editDialog.findViewById(R.id.close);
        okButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        closeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerText = editText.getText().toString();
                // Empty text keeps the dialog open with a toast.
                if (stickerText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "please enter text", Toast.LENGTH_LONG).show();
                } else {
                    textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                    editDialog.dismiss();
                    updateTextPreview();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                // dismiss does not trigger the cancel listener, so close leaves stickerText as it
                // was.
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Adds an image sticker from a drawable resource to the canvas and makes it the one in edit
     * mode; its listener works like the one for text stickers.
     */
    public void addSticker(int resourceId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resourceId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                canvasLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView editView) {
                CollageActivity.activeEditView.setInEdit(false);
                CollageActivity.activeEditView = editView;
                CollageActivity.activeEditView.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(stickerView, params);
        canvasLayout.invalidate();
        stickerView.invalidate();
        setActiveEditView(stickerView);
    }

    /**
     * Clears edit mode on the previous sticker, if any, then marks the new one.
     */
    private void setActiveEditView(StickerView stickerView) {
        if (CollageActivity.activeEditView != null) {
            CollageActivity.activeEditView.setInEdit(false);
        }
        CollageActivity.activeEditView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Clearing backgroundResource makes the color the current background; position indexes
     * meterialColorIds, 0 to 19.
     */
    public void applyBackgroundColor(int position) {
        PixConfig.backgroundResource = 0;
        PixConfig.backgroundColor = ContextCompat.getColor(getApplicationContext(), meterialColorIds[position]);
        collageFragment.backgroundView.setBackgroundColor(PixConfig.backgroundColor);
        collageFragment.backgroundView.invalidate();
    }

    /**
     * Clears edit mode on the active sticker, then draws the view and its children into a new ARGB
     * bitmap of its current size. Returns null if view is null or drawing throws; a view not laid
     * out yet has size 0, so createBitmap throws and the catch logs it.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (activeEditView != null) {
            activeEditView.setInEdit(false);
        }
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return bitmap;
    }

    /**
     * Back from a tool-bar panel closes it and returns home; back from a text sub-panel closes it
     * and returns to textPage with the dialog still up; back from textPage closes the dialog; back
     * from home, or any other page, closes the screen.
     */
    private void handleBack() {
        switch (currentPage) {
            case sizePage:
                sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                sizePanel.startAnimation(slideOutAnim);
                sizePanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            case bgPage:
                backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                backgroundPanel.startAnimation(slideOutAnim);
                backgroundPanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            case colorPage:
                bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                pickColorPanel.startAnimation(slideOutAnim);
                pickColorPanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            case framesPage:
                framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                framesPanel.startAnimation(slideOutAnim);
                framesPanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            case overlayPage:
                overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                overlayPanel.startAnimation(slideOutAnim);
                overlayPanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            case colorEffectsPage:
                colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                colorEffectsPanel.startAnimation(slideOutAnim);
                colorEffectsPanel.setVisibility(View.INVISIBLE);
                currentPage = Page.homePage;
                break;
            // The sticker page has no panel; only the tint and tool bar are restored.
            case stickersPage:
                stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                toolScroll.startAnimation(slideUpAnim);
                toolScroll.setVisibility(View.VISIBLE);
                currentPage = Page.homePage;
                break;
            case textPage:
                textDialog.dismiss();
                toolScroll.startAnimation(slideUpAnim);
                toolScroll.setVisibility(View.VISIBLE);
                textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                currentPage = Page.homePage;
                break;
            case homePage:
                closeCollage();
                break;
            case fontPage:
                fontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                fontLayout.startAnimation(slideOutAnim);
                fontLayout.setVisibility(View.INVISIBLE);
                currentPage = Page.textPage;
                break;
            case borderPage:
                borderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                borderLayout.startAnimation(slideOutAnim);
                borderLayout.setVisibility(View.INVISIBLE);
                currentPage = Page.textPage;
                break;
            case shadowPage:
                shadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                shadowLayout.startAnimation(slideOutAnim);
                shadowLayout.setVisibility(View.INVISIBLE);
                currentPage = Page.textPage;
                break;
            case opacityPage:
                opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                opacityLayout.startAnimation(slideOutAnim);
                opacityLayout.setVisibility(View.INVISIBLE);
                currentPage = Page.textPage;
                break;
            case textColorPage:
                textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                textColorLayout.startAnimation(slideOutAnim);
                textColorLayout.setVisibility(View.INVISIBLE);
                currentPage = Page.textPage;
                break;
            default:
                closeCollage();
                break;
        }
    }

    /**
     * Puts the shared static values back to their defaults before finishing: no overlay, spacing
     * 10, corner radius 15, white background and no background image.
     */
    private void closeCollage() {
        PixConfig.overlayResource = 0;
        PixConfig.spacing = 10;
        ZoomableRelativeLayout.cornerRadius = 15.0F;
        PixConfig.backgroundColor = Color.WHITE;
        textColorPicked = false;
        PixConfig.backgroundResource = 0;
        finish();
    }

    /**
     * Static, so callers without this activity's instance can take the active sticker out of edit
     * mode.
     */
    public static void hideStickerEdit() {
        if (activeEditView != null) {
            activeEditView.setInEdit(false);
        }
    }

    /**
     * Any result resets the sticker button tint and the page; a sticker is added only for
     * RESULT_OK from the picker. Example: group 3 with stickerposition 5 adds flowerIds[5],
     * flower_6. A group outside 0 to 9 adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stickersButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        currentPage = Page.homePage;
        if (resultCode == RESULT_OK && requestCode == STICKER_REQUEST_CODE) {
            currentPage = Page.homePage;
            Bundle extras = data.getExtras();
            int group = extras.getInt("group", -1);
            stickerPosition = extras.getInt("stickerposition", -1);
            switch (group) {
                case 0:
                    addSticker(animalIds[stickerPosition]);
                    break;
                case 1:
                    addSticker(birdIds[stickerPosition]);
                    break;
                case 2:
                    addSticker(birthdayIds[stickerPosition]);
                    break;
                case 3:
                    addSticker(flowerIds[stickerPosition]);
                    break;
                case 4:
                    addSticker(friendIds[stickerPosition]);
                    break;
                case 5:
                    addSticker(fruitIds[stickerPosition]);
                    break;
                case 6:
                    addSticker(ghostIds[stickerPosition]);
                    break;
                case 7:
                    addSticker(loveIds[stickerPosition]);
                    break;
                case 8:
                    addSticker(smileyIds[stickerPosition]);
                    break;
                case 9:
                    addSticker(tattooIds[stickerPosition]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only bgColorButton registers the activity itself as its click listener, so bg_color is the
     * one id handled. It opens the color list, closing the open panel first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_color: {
                bgColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                LinearLayout.LayoutParams params;
                if (screenWidth >= 1000 && screenHeight >= 1000) {
                    params = new LinearLayout.LayoutParams(100, 100);
                } else {
                    params = new LinearLayout.LayoutParams(70, 70);
                }
                params.leftMargin = screenWidth / 43;
                params.gravity = Gravity.CENTER;
                switch (currentPage) {
                    case sizePage:
                        sizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        sizePanel.startAnimation(slideOutAnim);
                        sizePanel.setVisibility(View.INVISIBLE);
                        break;
                    case bgPage:
                        backgroundsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        backgroundPanel.startAnimation(slideOutAnim);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorPage:
                        return;
                    case framesPage:
                        framesButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        framesPanel.startAnimation(slideOutAnim);
                        framesPanel.setVisibility(View.INVISIBLE);
                        break;
                    case overlayPage:
                        overlayButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        overlayPanel.startAnimation(slideOutAnim);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        break;
                    case colorEffectsPage:
                        colorEffectsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
                        colorEffectsPanel.startAnimation(slideOutAnim);
                        colorEffectsPanel.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = Page.colorPage;
                pickColorPanel.startAnimation(slideInAnim);
                pickColorPanel.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Empty: the activity implements SeekBar.OnSeekBarChangeListener and
     * Animation.AnimationListener, but its slider and animation work is done in the listeners set
     * in onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    /**
     * The gesture callbacks return false, so no gesture is consumed here.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Position 0 clears the image and shows PixConfig.backgroundColor; other positions shift by
     * one for the clear icon. Example: position 13 sets bgImageIds[12], bg_14.
     */
    @Override
    public void pickBackground(int position, ImageView view) {
        if (position == 0) {
            PixConfig.backgroundResource = 0;
            collageFragment.backgroundView.setBackgroundColor(PixConfig.backgroundColor);
        } else {
            PixConfig.backgroundResource = bgImageIds[position - 1];
            collageFragment.backgroundView.setBackgroundResource(bgImageIds[position - 1]);
        }
        collageFragment.backgroundView.invalidate();
    }

    /**
     * Tints the tapped thumbnail, takes the position as the new layout index and rebuilds the
     * fragment through reloadFrame after its one-second delay.
     */
    @Override
    public void pickFrame(int position, ImageView view) {
        stickerPosition = position;
        view.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
        layoutIndex = position;
        reloadFrame();
    }

    /**
     * Position 0 removes the overlay; position p sets effectImageIds[p - 1], so 1 gives image1.
     * PixConfig.overlayResource keeps the choice for onCreate to restore.
     */
    @Override
    public void pickOverlay(int position, ImageView view) {
        if (position == 0) {
            effectImage.setImageResource(0);
            PixConfig.overlayResource = 0;
        } else {
            effectImage.setImageResource(effectImageIds[position - 1]);
            PixConfig.overlayResource = effectImageIds[position - 1];
        }
    }

    /**
     * Stores position + 1 as the filter number, so position 0 applies filter 1, then filters the
     * selected slot.
     */
    @Override
    public void pickEffect(int position, ImageView view) {
        effectIndex = position + 1;
        applyColorEffect();
    }

    /**
     * Sets the collage background color; the circle at position p was drawn from
     * meterialColorIds[p], so the same index picks the color.
     */
    @Override
    public void pickStickerColor(int position, ImageView view) {
        stickerPosition = position;
        applyBackgroundColor(stickerPosition);
    }

    /**
     * ClassicView.KeyBackListener callback; it runs the same back steps as the back key.
     */
    @Override
    public void onBack() {
        handleBack();
    }

    @Override
    public void onFontSelected(int position) {
        // Ignored until the preview has its text. The font then persists in the static field.
        if (textPreview != null && textPreview.text != null) {
            // A new Typeface is loaded from assets on each pick.
            textFont = Typeface.createFromAsset(getAssets(), fontPaths[position]);
            updateTextPreview();
        }
    }

    /**
     * super is not called, so the screen finishes only through closeCollage from handleBack.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Pages from fontPage to textColorPage are sub-panels of the text dialog; handleBack returns
     * them to textPage instead of closing the screen.
     */
    private enum Page {
        homePage,
        sizePage,
        overlayPage,
        framesPage,
        stickersPage,
        colorPage,
        textPage,
        colorEffectsPage,
        fontPage,
        borderPage,
        shadowPage,
        opacityPage,
        textColorPage,
        bgPage,
        onBackPressed
    }
}
