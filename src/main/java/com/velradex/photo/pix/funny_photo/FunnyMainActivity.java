/*
 * Runs a single-photo editor in which every edit becomes a view stacked inside canvasLayout: a
 * sticker drawable picked in ListActivity, text drawn in a dialog's ClassicView and captured to a
 * bitmap, freehand strokes rendered from a DrawView, or a warp that captures the whole canvas,
 * lets a WarpView distort it and puts the result back as the background. The field currentPage
 * names the open panel. Most tool buttons first close the panel it names and then open their own,
 * and handleBackPress unwinds one level per press. The sticker tools act on the last entry of
 * stickers, recolouring it by redrawing baseBitmap through a color matrix. Each committed edit
 * pushes a one-letter tag onto historyTags, and the undo button pops the newest tag to choose how
 * to revert. Sharing captures canvasLayout, writes it as a PNG on a background thread and opens
 * ShareActivityMain with the saved path.
 */
package com.velradex.photo.pix.funny_photo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.photo_grid_maker.MetaballDialog;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.ColorPickerSeekBar;
import com.velradex.photo.pix.utilities.FontAdapter;
import com.velradex.photo.pix.utilities.PixConfig;
import com.velradex.photo.pix.utilities.ShareActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Editor screen for one photo. Stickers, text, paint and erase layers are stacked in canvasLayout,
 * warp replaces the background, and a list of tags drives undo.
 *
 * The activity acts as its own listener for animation events, back-key events from ClassicView and
 * font choices from FontAdapter.
 */
public class FunnyMainActivity extends Activity
        implements Animation.AnimationListener, ClassicView.KeyBackListener,
        FontAdapter.FontSelectListener {

    /**
     * Wraps one Matrix so snapshots can be kept in matrixHistory. The "R" branch of the undo
     * handler copies the newest holder's matrix into imageMatrix with set() and then drops that
     * holder, so later changes to imageMatrix do not reach the stored entry through that copy.
     */
    class MatrixHolder {
        Matrix matrix;
    }

    /**
     * Names the panel or sub-panel now open. handleBackPress switches on it and closes one level:
     * text sub-pages fall back to textPage, paint sub-pages to paintPage and sticker sub-pages to
     * stickerPage, while the top pages return to homePage. The onBackPressed value has no case
     * there, so Back in that state only reaches the gc call at the end.
     */
    enum PageState {
        homePage,
        stickerPage,
        warpPage,
        textPage,
        paintPage,
        stickerScalePage,
        stickerBright,
        stickerColor,
        stickerOpacity,
        stickerErasePage,
        paintBrushSize,
        paintColor,
        paintOpacity,
        textFontPage,
        textBorderPage,
        textShadowPage,
        textOpacityPage,
        textColorPage,
        onBackPressed
    }

    /**
     * These paint-bar buttons are static, but onCreate looks each one up again, so every new
     * instance points them at its own layout. Their alpha and clickability follow DrawView's
     * stroke lists: alpha 0.5 and unclickable means the action has nothing to act on, alpha 1 and
     * clickable means it does.
     */
    protected static ImageButton paintUndoButton;
    protected static ImageButton paintRedoButton;
    protected static ImageButton paintResetButton;
    protected static ImageButton paintOkButton;
    protected static ImageButton paintColorButton;
    protected static ImageButton paintBrushSizeButton;
    protected static ImageButton paintOpacityButton;
    /**
     * This and the two fields below are static, so they survive
     * into the next instance.
     */
    public static int brushColor = Color.WHITE;
    public static int brushSize = 100;
    public static int brushOpacity = 255;
    protected static float[] meshVerts = new float[882];
    protected static float[] meshBuffer = new float[882];
    protected static float[] meshOrig = new float[882];
    /**
     * Radius read by the warp code. The warp radius bar rewrites it as progress * 60 / 100 + 40,
     * so the bar spans 40 to 100, and the default of 70 is exactly what a progress of 50 gives.
     */
    public static double warpRadius = 70.0;
    // 0 scales both axes, 1 horizontal only, 2 vertical only
    static int scaleMode = 0;
    // 1 clockwise, 2 anti-clockwise, 3 zoom out, 4 zoom in, 5 reset
    static int warpMode = 0;
    /**
     * Eraser softness and size as set in the feather dialog; their transformers never let either
     * fall below 1. CircleOverlayView reads both on every draw: eraserSize as a percentage of its
     * base radius, eraserSoftness to widen the gradient.
     */
    protected static float eraserSoftness = 50.0F;
    protected static int eraserSize = 50;
    /**
     * Holds the loaded photo. It gets ImageTouchListener in onCreate, and adding any sticker, text
     * or paint layer sets its touch listener to null, after which gestures on it stop moving the
     * photo.
     */
    private ImageView photoView;
    /**
     * Shows originalBitmap or warpedBitmap after a warp commit or an undo, placed with
     * imageMatrix. Those paths also clear its touch listener.
     */
    private ImageView backgroundView;
    /**
     * Every layer added to canvasLayout, in creation order: stickers, text and paint renders. The
     * sticker tools always act on the last entry, and most handlers set currentIndex to size - 1
     * before touching it. The warp button removes these views from the canvas but keeps them here,
     * so they can be added again.
     */
    private ArrayList<TransformImageView> stickers;
    /**
     * One tag per committed edit, newest last: "P" for a paint render, "T" for text, "W" for a
     * warp and "I" for a sticker confirmed with yes; the undo switch also handles "R". The undo
     * handler pops the newest tag after acting on it, and when the list is empty the undo button
     * is dimmed and made unclickable.
     */
    private ArrayList<String> historyTags;
    /**
     * Capture of warpLayout taken when a warp is committed, shown on both backgroundView and
     * photoView. The "W" undo branch sets it back to originalBitmap.
     */
    private Bitmap warpedBitmap;
    /**
     * Stack of MatrixHolder snapshots popped by the "R" undo branch; when it is empty that branch
     * leaves imageMatrix at identity.
     */
    private ArrayList<MatrixHolder> matrixHistory;
    /**
     * Built on the first warp press from warpLayout's size at that moment and reused on later
     * presses through setBitmap, so its size stays the one measured the first time.
     */
    private WarpView warpView;
    private LinearLayout seekbarTopLayout;
    private RelativeLayout optionsLayout;
    private RelativeLayout canvasLayout;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout1;
    /**
     * Display size in pixels. In this file it only sizes the layout of the custom toast shown when
     * erase mode opens.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set once the first layout pass has measured the views: canvasWidth is the root width and
     * canvasHeight the root height minus the main bottom bar. Both are 0 until then, and the
     * DrawView, EraserView and panel layouts built from them take whatever value they hold at that
     * moment.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Height of optionsLayout, subtracted from canvasHeight when a new sticker is centred so it
     * lands in the free space above the options bar.
     */
    private int optionsHeight;
    private int bottomHeight;
    private ImageButton textButton;
    private Animation slideOutAnim;
    private Animation layoutDownAnim;
    private Animation swingAnim;
    private LinearLayout rgbSeekbarLayout;
    private ImageButton scaleButton;
    private ImageButton horizontalButton;
    private ImageButton verticalButton;
    private ImageButton equalButton;
    private ImageButton scaleResetButton;
    private ImageButton scaleCancelButton;
    private ImageButton eraserBrushSizeButton;
    private ImageButton eraserResetButton;
    private ImageButton eraserBackButton;
    private RelativeLayout warpLayout;
    private LinearLayout warpToolsLayout;
    private ImageButton warpClockwiseButton;
    private ImageButton warpAntiClockwiseButton;
    private ImageButton warpZoomOutButton;
    private ImageButton warpZoomInButton;
    private ImageButton warpResetButton;
    private ImageButton warpDiscardButton;
    private LinearLayout scaleOptionsLayout;
    private LinearLayout warpSeekbarLayout;
    private DiscreteSeekBar warpRadiusSeekBar;
    private ImageButton warpButton;
    private ImageButton itemsButton;
    private ImageButton paintButton;
    private ImageButton undoButton;
    private ImageButton flipButton;
    private ImageButton brightButton;
    private ImageButton colorButton;
    private Button yesButton;
    private Button noButton;
    /**
     * MATCH_PARENT in both directions. It is given to photoView at start, to each new erase layer,
     * and to a sticker while the scale panel is open.
     */
    private RelativeLayout.LayoutParams fullLayoutParams;
    /**
     * Root width by root height with no margin, built in the layout callback. New layers get it,
     * and sticker panels put it back when they close. It is null before that callback runs, which
     * is why every use checks for null first.
     */
    private RelativeLayout.LayoutParams canvasLayoutParams;
    /**
     * Rebuilt each time the colour, brightness or opacity panel opens: canvasWidth wide,
     * canvasHeight minus the panel height tall, with the panel height as bottom margin, so the
     * sticker is laid out in the space above the open panel. For example, canvasHeight 1720 and a
     * 300-high panel give a 1420-high layout with a 300 bottom margin.
     */
    private RelativeLayout.LayoutParams colorLayoutParams;
    private RelativeLayout.LayoutParams brightLayoutParams;
    /**
     * Counts opens of the colour panel. The brightness button hides the RGB panel only when this
     * is non-zero and the panel is visible.
     */
    private int colorClickCount;
    private DiscreteSeekBar brightnessSeekBar;
    private DiscreteSeekBar redSeekBar;
    private DiscreteSeekBar greenSeekBar;
    private DiscreteSeekBar blueSeekBar;
    /**
     * Same size as canvasLayoutParams plus the main bottom bar's height as bottom margin; it is
     * applied to canvasLayout itself in the layout callback.
     */
    private RelativeLayout.LayoutParams midLayoutParams;
    private Animation slideInAnim;
    private ImageButton textEditButton;
    private ImageButton textFontButton;
    private ImageButton textBorderButton;
    private ImageButton textColorButton;
    private ImageButton textShadowButton;
    private ImageButton textOpacityButton;
    private LinearLayout textBorderLayout;
    private LinearLayout textShadowLayout;
    private LinearLayout textOpacityLayout;
    private LinearLayout textColorLayout;
    private LinearLayout fontLayout;
    /**
     * Stays null until a font is picked in onFontSelected; updateTextPreview passes it on as it
     * is.
     */
    private Typeface textTypeface;
    private Animation slideTopInAnim;
    private Animation slideDownOutAnim;
    private ImageButton opacityButton;
    private ImageButton eraserButton;
    private LinearLayout opacitySeekbarLayout;
    private DiscreteSeekBar opacitySeekBar;
    private RelativeLayout eraseLayout;
    private LinearLayout eraseOptionsLayout;
    private RelativeLayout paintLayout;
    private LinearLayout paintOptionsLayout;
    private LinearLayout brushSizeLayout;
    private DrawView drawView;
    private LinearLayout doneLayout;
    private DiscreteSeekBar brushOpacitySeekBar;
    private LinearLayout brushOpacityLayout;
    private LinearLayout paintColorLayout;
    /**
     * Preview view inside the text dialog. Its text field holds the entered text, the style
     * setters redraw it, and the OK button captures this view as the text layer's bitmap.
     */
    private ClassicView canvasView;
    private Dialog textDialog;
    /**
     * Path returned by saveBitmap for the last share, or null if that save failed; it is passed to
     * ShareActivityMain as share_path.
     */
    private String sharePath;
    /**
     * Border bar progress divided by 10 with integer division. The border button reuses it to
     * restore the width when the panel is reopened, falling back to 1 when it is 0.
     */
    private int borderProgress;
    /**
     * Set the first time the user starts dragging the text colour picker; until then that picker's
     * colour callbacks are ignored. Only the home-page branch of handleBackPress clears it.
     */
    private boolean colorTouched;
    private MetaballDialog loadingDialog;
    /**
     * Set when the colour button finds the RGB panel visible after opening it, cleared otherwise.
     */
    protected boolean colorPanelOpen;
    protected int opacityClickCount;
    protected RelativeLayout.LayoutParams opacityLayoutParams;
    protected int eraserClickCount;
    protected EraserView eraseView;
    /**
     * Parity switch read by the eraser size button: at 0 or any even value the new dialog is
     * shown, at an odd value it is dismissed straight away.
     */
    protected int eraserSizeToggle;
    protected CircleOverlayView brushPreview;
    /**
     * True from a warp press until the warp is committed or left with Back. The commit captures
     * warpLayout only while it is set.
     */
    private boolean warpActive = false;
    /**
     * Most recent rendered bitmap: the colour filter output, a paint render or the pre-erase
     * capture. Many commit and back paths set it to null once the result has been handed to a
     * layer.
     */
    private Bitmap lastBitmap = null;
    /**
     * Capture of canvasLayout taken the first time paint, text, warp or a sticker is used, guarded
     * by firstRun. The empty-history undo and the "W" undo put it back on the background.
     */
    private Bitmap originalBitmap = null;
    /**
     * Matrix ImageTouchListener builds and sets on the touched view. The warp press snapshots it
     * into savedImageMatrix, and a warp commit resets it to identity.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedImageMatrix = new Matrix();
    private boolean undoInProgress = false;
    /**
     * Index into stickers for the layer being worked on. Most handlers reset it to size - 1, or 0
     * when the list is empty, before using it.
     */
    private int currentIndex = 0;
    private Matrix stickerMatrix = new Matrix();
    /**
     * True until the first tool use captures originalBitmap; every capture site clears it, so
     * originalBitmap is taken only once per instance.
     */
    private boolean firstRun = true;
    /**
     * Re-entry guard for addSticker: set while createSticker runs and cleared at its end, in
     * onAnimationEnd, and before ListActivity is opened.
     */
    private boolean fromList = false;
    /**
     * Request code for ListActivity; onActivityResult only handles results carrying it.
     */
    private int listRequestCode = 777;
    /**
     * Starts on homePage; each tool sets it when it opens a panel, and handleBackPress reads it to
     * decide what Back closes.
     */
    public PageState currentPage = PageState.homePage;
    /**
     * Text style handed to ClassicView.setTextStyle. showTextDialog resets it to white text, white
     * border, gray shadow, offset 0, width 1 and alpha 1 each time the dialog opens, and the text
     * panels change it from there.
     */
    private int textColor = Color.WHITE;
    private int borderColor = 0;
    private int shadowColor = 0;
    private int borderWidth = 1;
    private int shadowOffset = 0;
    private float textAlpha = 1.0F;
    /**
     * The loaded photo. For a local file it is decoded with sampling and rotated by its EXIF
     * orientation; for a URL it is set when Glide reports the resource ready.
     */
    private Bitmap photoBitmap;
    /**
     * Unfiltered source for the layer being edited: a decoded sticker drawable, a paint render or
     * an erase capture. applyColorFilter always starts from it, and the flip button replaces it
     * with a mirrored copy, so later colour changes keep the flip.
     */
    private Bitmap baseBitmap;
    /**
     * Per-channel multipliers used by the color matrix, each a slider progress divided by 128: 128
     * gives 1.0, 192 gives 1.5 and 64 gives 0.5.
     */
    private float redScale, greenScale, blueScale;
    /**
     * imageMatrix as it was when the current gesture started or a second finger went down; every
     * move rebuilds from it.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Value added to each colour channel by the color matrix: the brightness bar's progress minus
     * 64, so 64 means no change.
     */
    private float brightnessOffset = 50.0f;
    /**
     * When true, applyStickerAdjustments reads the sticker's stored values into the sliders
     * instead of the reverse, and showTextDialog points currentIndex at the last layer. The
     * text-page back path sets it false.
     */
    private boolean isTouching = false;
    /**
     * One-shot flag: set when a sticker is created, consumed by the next applyStickerAdjustments
     * call, which then puts the sliders at their neutral values.
     */
    private boolean resetSliders = false;
    /**
     * Group and item of the sticker being added, copied onto the new layer by createSticker.
     */
    private int stickerItemIndex;
    private int stickerGroupIndex;
    /**
     * These paths are relative to the app's assets. Each entry must match its file name exactly,
     * including case and spaces.
     */
    private String[] fontPaths = {"fonts/Adler.ttf", "fonts/BLKCHCRY.TTF", "fonts/earwig factory rg.ttf",
            "fonts/good times rg.ttf", "fonts/HOMOARAK.TTF", "fonts/MetalMacabre.ttf", "fonts/njnaruto.ttf",
            "fonts/Precious.ttf", "fonts/Quikhand.ttf", "fonts/SCRIPALT.ttf", "fonts/SCRIPTIN.ttf",
            "fonts/sofachrome rg.ttf", "fonts/sofachrome rg it.ttf", "fonts/still time.ttf"};

    // Sticker drawables, one array per sticker category
    private Integer[] headIds = {com.velradex.photo.pix.R.drawable.head_1, com.velradex.photo.pix.R.drawable.head_2,
            com.velradex.photo.pix.R.drawable.head_3, com.velradex.photo.pix.R.drawable.head_4,
            com.velradex.photo.pix.R.drawable.head_5, com.velradex.photo.pix.R.drawable.head_6,
            com.velradex.photo.pix.R.drawable.head_7, com.velradex.photo.pix.R.drawable.head_8};
    /**
     * The group number in loadStickerResource follows that switch, not the order of these
     * declarations: group 0 is beard, 1 is caps, 6 is head. Each array holds eight ids, so a
     * position from the list must be 0 to 7.
     */
    private Integer[] beardIds = {com.velradex.photo.pix.R.drawable.beard_1, com.velradex.photo.pix.R.drawable.beard_2,
            com.velradex.photo.pix.R.drawable.beard_3, com.velradex.photo.pix.R.drawable.beard_4,
            com.velradex.photo.pix.R.drawable.beard_5, com.velradex.photo.pix.R.drawable.beard_6,
            com.velradex.photo.pix.R.drawable.beard_7, com.velradex.photo.pix.R.drawable.beard_8};
    private Integer[] eyeIds = {com.velradex.photo.pix.R.drawable.eye_1, com.velradex.photo.pix.R.drawable.eye_2,
            com.velradex.photo.pix.R.drawable.eye_3, com.velradex.photo.pix.R.drawable.eye_4,
            com.velradex.photo.pix.R.drawable.eye_5, com.velradex.photo.pix.R.drawable.eye_6,
            com.velradex.photo.pix.R.drawable.eye_7, com.velradex.photo.pix.R.drawable.eye_8};
    private Integer[] hairIds = {com.velradex.photo.pix.R.drawable.hair_1, com.velradex.photo.pix.R.drawable.hair_2,
            com.velradex.photo.pix.R.drawable.hair_3, com.velradex.photo.pix.R.drawable.hair_4,
            com.velradex.photo.pix.R.drawable.hair_5, com.velradex.photo.pix.R.drawable.hair_6,
            com.velradex.photo.pix.R.drawable.hair_7, com.velradex.photo.pix.R.drawable.hair_8};
    private Integer[] mouthIds = {com.velradex.photo.pix.R.drawable.mouth_1, com.velradex.photo.pix.R.drawable.mouth_2,
            com.velradex.photo.pix.R.drawable.mouth_3, com.velradex.photo.pix.R.drawable.mouth_4,
            com.velradex.photo.pix.R.drawable.mouth_5, com.velradex.photo.pix.R.drawable.mouth_6,
            com.velradex.photo.pix.R.drawable.mouth_7, com.velradex.photo.pix.R.drawable.mouth_8};
    private Integer[] faceIds = {com.velradex.photo.pix.R.drawable.face_1, com.velradex.photo.pix.R.drawable.face_2,
            com.velradex.photo.pix.R.drawable.face_3, com.velradex.photo.pix.R.drawable.face_4,
            com.velradex.photo.pix.R.drawable.face_5, com.velradex.photo.pix.R.drawable.face_6,
            com.velradex.photo.pix.R.drawable.face_7, com.velradex.photo.pix.R.drawable.face_8};
    private Integer[] mustacheIds = {com.velradex.photo.pix.R.drawable.mustache_1, com.velradex.photo.pix.R.drawable.mustache_2,
            com.velradex.photo.pix.R.drawable.mustache_3, com.velradex.photo.pix.R.drawable.mustache_4,
            com.velradex.photo.pix.R.drawable.mustache_5, com.velradex.photo.pix.R.drawable.mustache_6,
            com.velradex.photo.pix.R.drawable.mustache_7, com.velradex.photo.pix.R.drawable.mustache_8};
    private Integer[] earIds = {com.velradex.photo.pix.R.drawable.ear_1, com.velradex.photo.pix.R.drawable.ear_2,
            com.velradex.photo.pix.R.drawable.ear_3, com.velradex.photo.pix.R.drawable.ear_4,
            com.velradex.photo.pix.R.drawable.ear_5, com.velradex.photo.pix.R.drawable.ear_6,
            com.velradex.photo.pix.R.drawable.ear_7, com.velradex.photo.pix.R.drawable.ear_8};
    private Integer[] noseIds = {com.velradex.photo.pix.R.drawable.nose_1, com.velradex.photo.pix.R.drawable.nose_2,
            com.velradex.photo.pix.R.drawable.nose_3, com.velradex.photo.pix.R.drawable.nose_4,
            com.velradex.photo.pix.R.drawable.nose_5, com.velradex.photo.pix.R.drawable.nose_6,
            com.velradex.photo.pix.R.drawable.nose_7, com.velradex.photo.pix.R.drawable.nose_8};
    private Integer[] hornIds = {com.velradex.photo.pix.R.drawable.horn_1, com.velradex.photo.pix.R.drawable.horn_2,
            com.velradex.photo.pix.R.drawable.horn_3, com.velradex.photo.pix.R.drawable.horn_4,
            com.velradex.photo.pix.R.drawable.horn_5, com.velradex.photo.pix.R.drawable.horn_6,
            com.velradex.photo.pix.R.drawable.horn_7, com.velradex.photo.pix.R.drawable.horn_8};
    private Integer[] pimpleIds = {com.velradex.photo.pix.R.drawable.pimples_1, com.velradex.photo.pix.R.drawable.pimples_2,
            com.velradex.photo.pix.R.drawable.pimples_3, com.velradex.photo.pix.R.drawable.pimples_4,
            com.velradex.photo.pix.R.drawable.pimples_5, com.velradex.photo.pix.R.drawable.pimples_6,
            com.velradex.photo.pix.R.drawable.pimples_7, com.velradex.photo.pix.R.drawable.pimples_8};
    private Integer[] maskIds = {com.velradex.photo.pix.R.drawable.mask_1, com.velradex.photo.pix.R.drawable.mask_2,
            com.velradex.photo.pix.R.drawable.mask_3, com.velradex.photo.pix.R.drawable.mask_4,
            com.velradex.photo.pix.R.drawable.mask_5, com.velradex.photo.pix.R.drawable.mask_6,
            com.velradex.photo.pix.R.drawable.mask_7, com.velradex.photo.pix.R.drawable.mask_8};
    private Integer[] specsIds = {com.velradex.photo.pix.R.drawable.specs_1, com.velradex.photo.pix.R.drawable.specs_2,
            com.velradex.photo.pix.R.drawable.specs_3, com.velradex.photo.pix.R.drawable.specs_4,
            com.velradex.photo.pix.R.drawable.specs_5, com.velradex.photo.pix.R.drawable.specs_6,
            com.velradex.photo.pix.R.drawable.specs_7, com.velradex.photo.pix.R.drawable.specs_8};
    private Integer[] capIds = {com.velradex.photo.pix.R.drawable.caps_1, com.velradex.photo.pix.R.drawable.caps_2,
            com.velradex.photo.pix.R.drawable.caps_3, com.velradex.photo.pix.R.drawable.caps_4,
            com.velradex.photo.pix.R.drawable.caps_5, com.velradex.photo.pix.R.drawable.caps_6,
            com.velradex.photo.pix.R.drawable.caps_7, com.velradex.photo.pix.R.drawable.caps_8};

    /**
     * Builds the whole editor: finds the views, builds the text dialog, wires every tool button,
     * loads the photo, and waits for the first layout pass to size the canvas. All tool handlers
     * share the activity fields, so their order of use at run time is driven by currentPage rather
     * than by this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funny_photo);
        // The scale and warp modes are static and outlive an instance, so they are reset here:
        // equal scaling and warp mode 0.
        scaleMode = 0;
        warpMode = 0;
        stickers = new ArrayList<>();
        historyTags = new ArrayList<>();
        warpToolsLayout = (LinearLayout) findViewById(R.id.wrapRelative);
        photoView = (ImageView) findViewById(R.id.image);
        backgroundView = (ImageView) findViewById(R.id.otherImage);
        bottomLayout1 = (LinearLayout) findViewById(R.id.bottom_relative1);
        bottomLayout2 = (LinearLayout) findViewById(R.id.bottom_relative2);
        canvasLayout = (RelativeLayout) findViewById(R.id.mid_relative);
        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        optionsLayout = (RelativeLayout) findViewById(R.id.optionsRelative);
        textButton = (ImageButton) findViewById(R.id.text);
        itemsButton = (ImageButton) findViewById(R.id.items);
        paintButton = (ImageButton) findViewById(R.id.paint);
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        flipButton = (ImageButton) findViewById(R.id.flip);
        brightButton = (ImageButton) findViewById(R.id.bright);
        colorButton = (ImageButton) findViewById(R.id.color);
        brightnessSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_brightness);
        seekbarTopLayout = (LinearLayout) findViewById(R.id.seekbarTopLinear);

        // Shown while the share task saves the image; onPause dismisses it if it is still showing.
        loadingDialog = new MetaballDialog(this);

        warpLayout = (RelativeLayout) findViewById(R.id.warp_layout);
        scaleOptionsLayout = (LinearLayout) findViewById(R.id.bottom_relative4);
        warpSeekbarLayout = (LinearLayout) findViewById(R.id.seekbar_warp);
        warpRadiusSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_warp_radius);
        warpButton = (ImageButton) findViewById(R.id.warp);
        undoButton = (ImageButton) findViewById(R.id.undo);
        scaleButton = (ImageButton) findViewById(R.id.scale);
        verticalButton = (ImageButton) findViewById(R.id.vertical);
        horizontalButton = (ImageButton) findViewById(R.id.horizontal);
        equalButton = (ImageButton) findViewById(R.id.equal);
        scaleResetButton = (ImageButton) findViewById(R.id.scale_reset);
        scaleCancelButton = (ImageButton) findViewById(R.id.scale_cancel);
        warpClockwiseButton = (ImageButton) findViewById(R.id.warp_clockwise);
        warpAntiClockwiseButton = (ImageButton) findViewById(R.id.warp_anti_clockwise);
        warpZoomOutButton = (ImageButton) findViewById(R.id.warp_zoom_out);
        warpZoomInButton = (ImageButton) findViewById(R.id.warp_zoom_in);
        warpResetButton = (ImageButton) findViewById(R.id.warp_reset);
        warpDiscardButton = (ImageButton) findViewById(R.id.warp_discard);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        eraserButton = (ImageButton) findViewById(R.id.item_eraser);
        opacitySeekbarLayout = (LinearLayout) findViewById(R.id.seekbar_opacity);
        opacitySeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_opacity_radius);
        eraseOptionsLayout = (LinearLayout) findViewById(R.id.eraseRelative);
        eraserBrushSizeButton = (ImageButton) findViewById(R.id.eraser_brush_size);
        eraserResetButton = (ImageButton) findViewById(R.id.eraser_reset);
        eraserBackButton = (ImageButton) findViewById(R.id.eraser_back);
        paintLayout = (RelativeLayout) findViewById(R.id.paint_layout);
        paintOptionsLayout = (LinearLayout) findViewById(R.id.paint_options);
        paintOkButton = (ImageButton) findViewById(R.id.paint_ok);
        paintColorButton = (ImageButton) findViewById(R.id.paint_color);
        paintUndoButton = (ImageButton) findViewById(R.id.paint_undo);
        paintRedoButton = (ImageButton) findViewById(R.id.paint_redo);
        paintResetButton = (ImageButton) findViewById(R.id.paint_reset);
        paintBrushSizeButton = (ImageButton) findViewById(R.id.paint_brush_size);
        DiscreteSeekBar brushSizeSeekBar = (DiscreteSeekBar) findViewById(R.id.paint_brush_size_seek);
        ColorPickerSeekBar brushColorSeekBar = (ColorPickerSeekBar) findViewById(R.id.paint_color_button);
        paintOpacityButton = (ImageButton) findViewById(R.id.paint_opacity);
        brushOpacitySeekBar = (DiscreteSeekBar) findViewById(R.id.paint_brush_opacity);
        brushSizeLayout = (LinearLayout) findViewById(R.id.paint_brush_size_seek_lay);
        paintColorLayout = (LinearLayout) findViewById(R.id.paint_color_lay);
        brushOpacityLayout = (LinearLayout) findViewById(R.id.paint_brush_opacity_lay);
        rgbSeekbarLayout = (LinearLayout) findViewById(R.id.rgb_seekbar_lay);
        redSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_red);
        greenSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_green);
        blueSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_blue);

        //Text Dialog
        textColor = Color.WHITE;
        // Style defaults before the dialog is built. The zero border and shadow colours are
        // replaced with black and gray further down.
        borderColor = 0;
        shadowColor = 0;
        shadowOffset = 0;
        borderWidth = 1;
        textAlpha = 1.0f;
        // One text dialog is built per activity and reused for every text edit. It is not
        // cancelable, so Back and outside touches do not close it; only its OK and cancel buttons
        // and the back handling do.
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.text_dialog1, null);
        textDialog.setContentView(view);
        // The window tweaks are skipped if the dialog has no window. Otherwise it is full screen,
        // full width, centred vertically and given a transparent background so only the layout's
        // own views show.
        if (textDialog.getWindow() != null) {
            textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        textDialog.setCancelable(false);
        textEditButton = (ImageButton) textDialog.findViewById(R.id.textedit);
        textFontButton = (ImageButton) textDialog.findViewById(R.id.texttype);
        textBorderButton = (ImageButton) textDialog.findViewById(R.id.textboarder);
        textColorButton = (ImageButton) textDialog.findViewById(R.id.textcolor);
        textShadowButton = (ImageButton) textDialog.findViewById(R.id.textshadow);
        // The preview and all text tool views live inside the dialog's layout, so they must be
        // looked up on textDialog rather than on the activity.
        canvasView = (ClassicView) textDialog.findViewById(R.id.textview);
        fontLayout = (LinearLayout) textDialog.findViewById(R.id.font_lay);
        Button textOkButton = (Button) textDialog.findViewById(R.id.text_yes);
        Button textCancelButton = (Button) textDialog.findViewById(R.id.text_no);
        ColorPickerSeekBar borderColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textboardercolor);
        DiscreteSeekBar borderWidthSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbar);
        textBorderLayout = (LinearLayout) textDialog.findViewById(R.id.textboarderlay);
        ColorPickerSeekBar shadowColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textshadowcolor);
        DiscreteSeekBar shadowSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbarshadow);
        textShadowLayout = (LinearLayout) textDialog.findViewById(R.id.textshadowlay);
        textOpacityButton = (ImageButton) textDialog.findViewById(R.id.textopacity);
        DiscreteSeekBar textOpacitySeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.opacityseekbar);
        textOpacityLayout = (LinearLayout) textDialog.findViewById(R.id.textopacitylay);
        textColorLayout = (LinearLayout) textDialog.findViewById(R.id.textColorLinear);
        ColorPickerSeekBar textColorPicker = (ColorPickerSeekBar) textDialog.findViewById(R.id.textcolorpicker);

        doneLayout = (LinearLayout) findViewById(R.id.options_done_lay);
        ImageButton shareButton = (ImageButton) findViewById(R.id.show_options121);

        slideTopInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
        slideDownOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Share flow: capture the canvas, save it in the background, then hand the path to
        // ShareActivityMain. The loading dialog covers the save and is dismissed in onPostExecute.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture draws the view hierarchy, so it runs here on the UI thread before
                // the task starts; it is parked in PixConfig.backgroundBitmap for doInBackground
                // to read.
                PixConfig.backgroundBitmap = captureView(canvasLayout);
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        loadingDialog.show();
                    }

                    @Override
                    protected String doInBackground(String... args) {
                        // saveBitmap returns null if any step fails, and that null is what then
                        // goes out under share_path.
                        sharePath = saveBitmap(PixConfig.backgroundBitmap);
                        Intent intent = new Intent(FunnyMainActivity.this, ShareActivityMain.class);
                        intent.putExtra("share_path", sharePath);
                        startActivity(intent);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        loadingDialog.dismiss();
                    }
                }.execute(new String[0]);
            }
        });

        // Must run after every button, including those inside the text dialog, has been looked up,
        // since the reset helpers call getDrawable on each of them.
        tintAllButtons();

        fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // isfromNet chooses Glide loading of a URL; otherwise path is read as a local file. The
        // starting intent must carry extras, since getExtras() is used without a check.
        boolean isFromNet = getIntent().getExtras().getBoolean("isfromNet", false);
        String path = getIntent().getStringExtra("path");
        photoView.setAdjustViewBounds(true);
        if (fullLayoutParams != null) {
            photoView.setLayoutParams(fullLayoutParams);
        }
        // Gestures on the photo move, pinch and rotate it through imageMatrix until the first
        // layer is added, at which point this listener is removed.
        photoView.setOnTouchListener(new ImageTouchListener());
        loadImage(isFromNet, path);
        matrixHistory = new ArrayList<>();
        layoutDownAnim = AnimationUtils.loadAnimation(this, R.anim.layout_down_middle);
        swingAnim = AnimationUtils.loadAnimation(this, R.anim.swing);
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out).setAnimationListener(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Measured sizes are zero before the first layout pass, so the canvas, panel and paint
        // layer sizes are computed in this callback rather than straight away in onCreate.
        canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself first so the sizing runs on the first layout
                // pass only and later layout changes do not rebuild these params.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = rootLayout.getMeasuredWidth();
                int height = rootLayout.getMeasuredHeight();
                bottomHeight = bottomLayout1.getHeight();
                canvasWidth = width;
                // Example: a root 1920 high with a 200-high main bottom bar gives canvasHeight
                // 1720.
                canvasHeight = height - bottomHeight;
                optionsHeight = optionsLayout.getHeight();
                // canvasLayoutParams, full size with no margin, is what new layers get;
                // midLayoutParams adds the bottom bar's height as bottom margin and is applied to
                // canvasLayout itself.
                canvasLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, height);
                midLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, height);
                midLayoutParams.setMargins(0, 0, 0, bottomHeight);
                if (midLayoutParams != null) {
                    canvasLayout.setLayoutParams(midLayoutParams);
                }
                canvasLayout.setGravity(Gravity.CENTER);
                // The paint layer is margined by the paint options bar instead, since that bar
                // replaces the main bottom bar while painting.
                RelativeLayout.LayoutParams paintParams = new RelativeLayout.LayoutParams(width, height);
                paintParams.setMargins(0, 0, 0, paintOptionsLayout.getHeight());
                paintLayout.setLayoutParams(paintParams);
            }
        });
        // The history starts empty, so the undo button starts dimmed and unclickable.
        undoButton.setAlpha(0.5f);
        undoButton.setClickable(false);
        // Both colours were zeroed just above, so these always run at start and give a black
        // border and a gray shadow.
        if (borderColor == 0) {
            borderColor = Color.BLACK;
        }
        if (shadowColor == 0) {
            shadowColor = Color.GRAY;
        }

        // Horizontal strip of font samples. FontAdapter reports the tapped index to
        // onFontSelected, which uses it as an index into fontPaths.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView fontRecyclerView = (RecyclerView) textDialog.findViewById(R.id.textRecyclear);
        fontRecyclerView.setLayoutManager(linearLayoutManager);
        fontRecyclerView.setAdapter(new FontAdapter(this, fontPaths));

        // Closes whichever text sub-panel currentPage names, returns to textPage and opens the
        // popup for typing the text.
        textEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.textFontPage) {
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.textPage;
                } else if (currentPage == PageState.textBorderPage) {
                    textBorderLayout.startAnimation(slideOutAnim);
                    textBorderLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.textPage;
                } else if (currentPage == PageState.textShadowPage) {
                    textShadowLayout.startAnimation(slideOutAnim);
                    textShadowLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.textPage;
                } else if (currentPage == PageState.textOpacityPage) {
                    textOpacityLayout.startAnimation(slideOutAnim);
                    textOpacityLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.textPage;
                } else if (currentPage == PageState.textColorPage) {
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.textPage;
                }
                showTextInputDialog();
            }
        });
        // Shared pattern of the text tool buttons: reset all text tints, tint this button, slide
        // out the panel currentPage names, then set the page and slide in this button's panel.
        // Pressing the button of the panel already open returns after re-tinting and leaves
        // everything as it was.
        textFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textFontButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        return;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = PageState.textFontPage;
                fontLayout.startAnimation(slideInAnim);
                fontLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opening the border panel also applies a border straight away: width from borderProgress,
        // or 1 when that is 0, with the colour reset to black. Example: a border bar left at 40
        // gave borderProgress 4, so reopening restores width 4.
        textBorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textBorderButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textBorderPage:
                        return;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = PageState.textBorderPage;
                textBorderLayout.startAnimation(slideInAnim);
                textBorderLayout.setVisibility(View.VISIBLE);
                // The style is only changed once text exists; while canvasView.text is null the
                // preview is not restyled.
                if (canvasView.text != null) {
                    if (borderProgress == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = borderProgress;
                    }
                    borderColor = ContextCompat.getColor(getApplicationContext(), R.color.black);
                    updateTextPreview();
                }
            }
        });
        // Unlike the other text buttons this one checks the page up front, so a second press does
        // nothing past the tint.
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage != PageState.textColorPage) {
                    switch (currentPage) {
                        case textFontPage:
                            fontLayout.startAnimation(slideOutAnim);
                            fontLayout.setVisibility(View.INVISIBLE);
                            break;
                        case textBorderPage:
                            textBorderLayout.startAnimation(slideOutAnim);
                            textBorderLayout.setVisibility(View.INVISIBLE);
                            break;
                        case textShadowPage:
                            textShadowLayout.startAnimation(slideOutAnim);
                            textShadowLayout.setVisibility(View.INVISIBLE);
                            break;
                        case textOpacityPage:
                            textOpacityLayout.startAnimation(slideOutAnim);
                            textOpacityLayout.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    currentPage = PageState.textColorPage;
                    textColorLayout.startAnimation(slideInAnim);
                    textColorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Colour callbacks are ignored until the user has begun dragging this picker once, and
        // only count while the colour panel is the open page; only then is textColor changed and
        // the preview redrawn.
        textColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (canvasView.text != null && currentPage == PageState.textColorPage && colorTouched) {
                    textColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
                colorTouched = true;
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        // Acts only while the border panel is the open page, so its callbacks change nothing from
        // any other page.
        borderColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (canvasView.text != null && currentPage == PageState.textBorderPage) {
                    borderColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });
        // Acts only while the shadow panel is the open page; the new colour goes to shadowColor
        // and the preview is redrawn.
        shadowColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (canvasView.text != null && currentPage == PageState.textShadowPage) {
                    shadowColor = color;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });

        //For Border Width
        borderWidthSeekBar.setMax(100);
        // The border bar runs from 0 to 100 and starts at 0.
        borderWidthSeekBar.setProgress(0);
        borderWidthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (canvasView.text != null) {
                    if (progress == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = progress / 10;
                    }
                    borderProgress = progress / 10;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // The shadow bar runs from 0 to 100.
        shadowSeekBar.setMax(100);
        shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (canvasView.text != null) {
                    shadowOffset = progress * 2 / 10;
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // The opacity bar starts at 100, full opacity.
        textOpacitySeekBar.setMax(100);
        textOpacitySeekBar.setProgress(100);
        textOpacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (canvasView.text != null) {
                    textAlpha = progress * 2.55f / 255.0f;
                    if (textAlpha >= 0.99f) {
                        textAlpha = 0.99f;
                    }
                    updateTextPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Opening the shadow panel sets offset 10 and gray at once, so a shadow shows in the
        // preview as soon as text exists.
        textShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textShadowButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textShadowPage:
                        return;
                    case textOpacityPage:
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = PageState.textShadowPage;
                if (canvasView.text != null) {
                    shadowOffset = 10;
                    shadowColor = ContextCompat.getColor(getApplicationContext(), R.color.gray);
                    updateTextPreview();
                }
                textShadowLayout.startAnimation(slideInAnim);
                textShadowLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opens the text opacity panel the same way as the other text buttons; no style is changed
        // until its bar moves.
        textOpacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTextToolTints();
                textOpacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case textFontPage:
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textBorderPage:
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textShadowPage:
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(View.INVISIBLE);
                        break;
                    case textOpacityPage:
                        return;
                    case textColorPage:
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                currentPage = PageState.textOpacityPage;
                textOpacityLayout.startAnimation(slideInAnim);
                textOpacityLayout.setVisibility(View.VISIBLE);
            }
        });

        // Enters paint mode: hides the done bar and the main bar, dims undo, redo and reset,
        // captures originalBitmap on first use and shows the paint options with a new canvas-sized
        // DrawView.
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMainToolTints();
                paintButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                currentPage = PageState.paintPage;
                doneLayout.setVisibility(View.INVISIBLE);
                bottomLayout1.startAnimation(slideDownOutAnim);
                bottomLayout1.setVisibility(View.INVISIBLE);
                paintUndoButton.setAlpha(0.5f);
                paintUndoButton.setClickable(false);
                paintRedoButton.setAlpha(0.5f);
                paintRedoButton.setClickable(false);
                paintResetButton.setAlpha(0.5f);
                paintResetButton.setClickable(false);
                // Only the first tool use captures originalBitmap; later uses keep the first
                // capture.
                if (firstRun) {
                    originalBitmap = captureView(canvasLayout);
                    firstRun = false;
                }
                // The visibility check keeps a second press while painting from stacking another
                // DrawView. Leaving paint through OK or Back removes the view again, so each entry
                // gets a fresh one.
                if (paintOptionsLayout.getVisibility() == View.INVISIBLE) {
                    resetPaintToolTints();
                    paintOptionsLayout.startAnimation(slideTopInAnim);
                    paintOptionsLayout.setVisibility(View.VISIBLE);
                    drawView = new DrawView(getApplicationContext(), canvasWidth, canvasHeight);
                    paintLayout.addView(drawView);
                    paintLayout.setVisibility(View.VISIBLE);
                    drawView.invalidate();
                    paintLayout.invalidate();
                    System.gc();
                }
            }
        });
        // Used for its side effect: each transformed value is copied into the static brushSize and
        // the DrawView, if present, is redrawn. The value is returned unchanged, so the bar shows
        // its own progress.
        brushSizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                brushSize = value;
                if (drawView != null) {
                    drawView.invalidate();
                }
                return value;
            }
        });

        // The picked colour goes straight into the static brushColor; nothing is redrawn here.
        brushColorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                brushColor = color;
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
            }
        });

        // Copies each transformed value into the static brushOpacity and returns it unchanged.
        brushOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                brushOpacity = value;
                return value;
            }
        });

        // Closes the colour or opacity panel if one is open, then opens the brush size panel; when
        // that panel is already the page, nothing happens past the tint.
        paintBrushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintBrushSizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage != PageState.paintBrushSize) {
                    if (currentPage == PageState.paintColor) {
                        paintColorLayout.startAnimation(slideOutAnim);
                        paintColorLayout.setVisibility(View.INVISIBLE);
                        currentPage = PageState.paintPage;
                    }
                    if (currentPage == PageState.paintOpacity) {
                        brushOpacityLayout.startAnimation(slideOutAnim);
                        brushOpacityLayout.setVisibility(View.INVISIBLE);
                        currentPage = PageState.paintPage;
                    }
                    currentPage = PageState.paintBrushSize;
                    brushSizeLayout.startAnimation(slideInAnim);
                    brushSizeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Panels are slid out only if they are visible, and the opacity panel is slid in only if
        // it is invisible, so repeated presses do not replay an animation on a panel already in
        // place.
        paintOpacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintOpacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.paintBrushSize) {
                    brushSizeLayout.startAnimation(slideOutAnim);
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                    currentPage = PageState.paintPage;
                }
                if (currentPage == PageState.paintColor) {
                    if (paintColorLayout.getVisibility() == View.VISIBLE) {
                        paintColorLayout.startAnimation(slideOutAnim);
                        paintColorLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                }
                if (currentPage != PageState.paintOpacity) {
                    currentPage = PageState.paintOpacity;
                    if (brushOpacityLayout.getVisibility() == View.INVISIBLE) {
                        brushOpacityLayout.startAnimation(slideInAnim);
                        brushOpacityLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Closes the brush size or opacity panel if one is open and opens the colour panel; when
        // the colour panel is already the page, nothing happens past the tint.
        paintColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintColorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.paintBrushSize) {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        brushSizeLayout.startAnimation(slideOutAnim);
                        brushSizeLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                }
                if (currentPage != PageState.paintColor) {
                    if (currentPage == PageState.paintOpacity) {
                        if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                            brushOpacityLayout.startAnimation(slideOutAnim);
                            brushOpacityLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                    }
                    currentPage = PageState.paintColor;
                    paintColorLayout.startAnimation(slideInAnim);
                    paintColorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Every paint-bar action first closes the brush size, colour or opacity panel that
        // currentPage names and returns to paintPage, then does its own work.
        paintUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintUndoButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                switch (currentPage) {
                    case paintBrushSize:
                        if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                            brushSizeLayout.startAnimation(slideOutAnim);
                            brushSizeLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                        break;
                    case paintColor:
                        if (paintColorLayout.getVisibility() == View.VISIBLE) {
                            paintColorLayout.startAnimation(slideOutAnim);
                            paintColorLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                        break;
                    case paintOpacity:
                        if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                            brushOpacityLayout.startAnimation(slideOutAnim);
                            brushOpacityLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                        break;
                    default:
                        break;
                }
                // An undo only happens while undoStrokes is non-empty, and doing one makes redo
                // and reset available. The undo button is disabled as soon as the list is empty,
                // so with one stroke a single press uses it up.
                if (DrawView.undoStrokes.size() > 0) {
                    paintResetButton.setAlpha(1.0f);
                    paintResetButton.setClickable(true);
                    paintRedoButton.setAlpha(1.0f);
                    paintRedoButton.setClickable(true);
                    DrawView.undo();
                    drawView.invalidate();
                }
                if (DrawView.undoStrokes.size() <= 0) {
                    paintUndoButton.setAlpha(0.5f);
                    paintUndoButton.setClickable(false);
                }
            }
        });
        // Mirror of undo: a redo needs redoStrokes, re-enables undo, and disables itself once
        // redoStrokes runs empty. It leaves the reset button as it is.
        paintRedoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintRedoButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.paintBrushSize) {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        brushSizeLayout.startAnimation(slideOutAnim);
                        brushSizeLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                } else if (currentPage == PageState.paintColor) {
                    if (paintColorLayout.getVisibility() == View.VISIBLE) {
                        paintColorLayout.startAnimation(slideOutAnim);
                        paintColorLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                } else if (currentPage == PageState.paintOpacity) {
                    if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                        brushOpacityLayout.startAnimation(slideOutAnim);
                        brushOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                }
                if (DrawView.redoStrokes.size() > 0) {
                    paintUndoButton.setAlpha(1.0f);
                    paintUndoButton.setClickable(true);
                    DrawView.redo();
                    drawView.invalidate();
                }
                if (DrawView.redoStrokes.size() <= 0) {
                    paintRedoButton.setAlpha(0.5f);
                    paintRedoButton.setClickable(false);
                }
            }
        });

        // Clears both stroke lists and disables all three buttons. If any step throws, the error
        // is only logged and the steps after it are skipped, so the buttons keep their previous
        // state.
        paintResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintResetButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.paintBrushSize) {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        brushSizeLayout.startAnimation(slideOutAnim);
                        brushSizeLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                } else if (currentPage == PageState.paintColor) {
                    if (paintColorLayout.getVisibility() == View.VISIBLE) {
                        paintColorLayout.startAnimation(slideOutAnim);
                        paintColorLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                } else if (currentPage == PageState.paintOpacity) {
                    if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                        brushOpacityLayout.startAnimation(slideOutAnim);
                        brushOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                }
                // The stroke lists are static on DrawView, so clearing them here empties them for
                // any DrawView that reads them.
                try {
                    DrawView.undoStrokes.clear();
                    DrawView.redoStrokes.clear();
                    drawView.invalidate();
                    paintUndoButton.setAlpha(0.5f);
                    paintUndoButton.setClickable(false);
                    paintRedoButton.setAlpha(0.5f);
                    paintRedoButton.setClickable(false);
                    paintResetButton.setAlpha(0.5f);
                    paintResetButton.setClickable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Commits the painting as a new layer: the DrawView is rendered into a canvas-sized
        // bitmap, wrapped in a TransformImageView, put on top of the canvas, and tagged "P" for
        // undo. The finally block always closes the paint panels and brings the main bar back.
        paintOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaintToolTints();
                paintOkButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.paintBrushSize) {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        brushSizeLayout.startAnimation(slideOutAnim);
                        brushSizeLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.paintPage;
                } else {
                    if (currentPage == PageState.paintColor) {
                        if (paintColorLayout.getVisibility() == View.VISIBLE) {
                            paintColorLayout.startAnimation(slideOutAnim);
                            paintColorLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                    } else if (currentPage == PageState.paintOpacity) {
                        if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                            brushOpacityLayout.startAnimation(slideOutAnim);
                            brushOpacityLayout.setVisibility(View.INVISIBLE);
                        }
                        currentPage = PageState.paintPage;
                    }
                    try {
                        doneLayout.setVisibility(View.VISIBLE);
                        // With no DrawView there is nothing to commit. Returning here still runs
                        // the finally block, so the panels close and the main bar returns, but the
                        // gc call after it is skipped.
                        if (drawView == null) {
                            return;
                        }
                        // The render becomes baseBitmap as well, so colour work done on the next
                        // active layer starts from this painting unless another bitmap replaces it
                        // first.
                        baseBitmap = lastBitmap = drawView.render(canvasWidth, canvasHeight);
                        if (baseBitmap != null) {
                            // The "P" tag lets undo remove this layer again.
                            historyTags.add("P");
                            undoInProgress = false;
                            TransformImageView touchableImageView = new TransformImageView(getApplicationContext());
                            touchableImageView.setImageBitmap(baseBitmap);
                            touchableImageView.setEnabled(true);
                            if (canvasLayoutParams != null) {
                                touchableImageView.setLayoutParams(canvasLayoutParams);
                            }
                            touchableImageView.active = true;
                            // Every existing layer is disabled before the add, and every layer,
                            // the new one included, is disabled again after it; currentIndex ends
                            // on the new layer.
                            int count = stickers.size();
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {
                                    stickers.get(i).setEnabled(false);
                                }
                                currentIndex = count - 1;
                            } else {
                                currentIndex = 0;
                            }
                            canvasLayout.addView(touchableImageView);
                            stickers.add(touchableImageView);
                            int size = stickers.size();
                            if (size > 0) {
                                for (int j = 0; j < size; j++) {
                                    stickers.get(j).setEnabled(false);
                                }
                                currentIndex = size - 1;
                            } else {
                                currentIndex = 0;
                            }
                            // With a layer on the canvas, the photo and background stop taking
                            // gestures.
                            photoView.setOnTouchListener(null);
                            backgroundView.setOnTouchListener(null);
                            undoButton.setClickable(true);
                            undoButton.setAlpha(1.0f);
                            lastBitmap = null;
                            // The render now holds the strokes, so the DrawView and both stroke
                            // lists are dropped.
                            currentPage = PageState.homePage;
                            paintLayout.removeAllViews();
                            drawView = null;
                            DrawView.undoStrokes.clear();
                            DrawView.redoStrokes.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                            brushSizeLayout.startAnimation(slideOutAnim);
                            brushSizeLayout.setVisibility(View.INVISIBLE);
                        }
                        if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
                            brushOpacityLayout.startAnimation(slideOutAnim);
                            brushOpacityLayout.setVisibility(View.INVISIBLE);
                        }
                        if (paintColorLayout.getVisibility() == View.VISIBLE) {
                            paintColorLayout.startAnimation(slideOutAnim);
                            paintColorLayout.setVisibility(View.INVISIBLE);
                        }
                        paintOptionsLayout.startAnimation(slideDownOutAnim);
                        paintOptionsLayout.setVisibility(View.INVISIBLE);
                        paintLayout.setVisibility(View.INVISIBLE);
                        resetMainToolTints();
                        bottomLayout1.startAnimation(slideTopInAnim);
                        bottomLayout1.setVisibility(View.VISIBLE);
                    }
                    System.gc();
                }
            }
        });

        // Consumes every event itself: DOWN tints the button and UP opens the sticker list. The
        // choice comes back through onActivityResult under listRequestCode.
        itemsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetMainToolTints();
                        itemsButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Cleared so the guard in addSticker lets the returning result add a
                        // sticker.
                        fromList = false;
                        Intent intent = new Intent(getApplicationContext(), ListActivity.class);
                        startActivityForResult(intent, listRequestCode);
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens the text dialog on textPage, capturing originalBitmap first if no tool has been
        // used yet.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMainToolTints();
                textButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                currentPage = PageState.textPage;
                if (firstRun) {
                    originalBitmap = captureView(canvasLayout);
                    firstRun = false;
                }
                resetTextToolTints();
                showTextDialog();
            }
        });
        // Commits the text as a layer, or replaces the layer being re-edited after a "T" undo. The
        // dialog closes, the sub-panel currentPage names slides out, and the main bar comes back.
        textOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string only shows a toast and keeps the dialog open.
                if (canvasView.text.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
                } else {
                    // The layer bitmap is a capture of the preview view, so it has the preview's
                    // size and the styling exactly as drawn there.
                    Bitmap outputBitmap = captureView(canvasView);
                    Paint paint = new Paint();
                    Paint outStroke = new Paint();
                    paint.setTypeface(textTypeface);
                    outStroke.setTypeface(textTypeface);
                    paint.setTextSize(100.0f);
                    outStroke.setTextSize(100.0f);
                    paint.setAntiAlias(true);
                    outStroke.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    outStroke.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(textColor);
                    paint.setTextSize(100.0f);
                    paint.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                    outStroke.setStyle(Paint.Style.STROKE);
                    outStroke.setStrokeWidth(borderWidth);
                    outStroke.setColor(borderColor);
                    TransformImageView touchableImageView = new TransformImageView(getApplicationContext());
                    touchableImageView.setImageBitmap(outputBitmap);
                    if (canvasLayoutParams != null) {
                        touchableImageView.setLayoutParams(canvasLayoutParams);
                    }
                    int size = stickers.size();
                    scaleMode = 0;
                    if (stickers.size() > 0) {
                        for (int i = 0; i < size; i++) {
                            stickers.get(i).setEnabled(false);
                        }
                        currentIndex = size - 1;
                    } else {
                        currentIndex = 0;
                    }
                    photoView.setOnTouchListener(null);
                    backgroundView.setOnTouchListener(null);
                    undoButton.setClickable(true);
                    undoButton.setAlpha(1.0f);
                    lastBitmap = null;
                    doneLayout.setVisibility(View.VISIBLE);
                    if (currentPage == PageState.textFontPage) {
                        fontLayout.startAnimation(slideOutAnim);
                        fontLayout.setVisibility(View.INVISIBLE);
                    }
                    if (currentPage == PageState.textBorderPage) {
                        textBorderLayout.startAnimation(slideOutAnim);
                        textBorderLayout.setVisibility(View.INVISIBLE);
                    }
                    if (currentPage == PageState.textShadowPage) {
                        textShadowLayout.startAnimation(slideOutAnim);
                        textShadowLayout.setVisibility(View.INVISIBLE);
                    }
                    if (currentPage == PageState.textOpacityPage) {
                        textOpacityLayout.startAnimation(slideOutAnim);
                        textOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    if (currentPage == PageState.textColorPage) {
                        textColorLayout.startAnimation(slideOutAnim);
                        textColorLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageState.homePage;
                    if (canvasLayoutParams != null) {
                        touchableImageView.setLayoutParams(canvasLayoutParams);
                    }
                    // The label is stored on the layer so that a "T" undo can put the text back
                    // into the preview.
                    touchableImageView.fillColor = textColor;
                    touchableImageView.label = canvasView.text;
                    int size1 = stickers.size();
                    // A normal commit appends the new layer. After a "T" undo the old layer is
                    // still the last list entry but off the canvas, so it gets the new bitmap and
                    // is added back, and the view built above is not used.
                    if (!undoInProgress) {
                        if (size1 > 0) {
                            stickers.get(size1 - 1).setEnabled(false);
                            currentIndex = size1 - 1;
                        } else {
                            currentIndex = 0;
                        }
                        stickers.add(touchableImageView);
                        if (size1 > 0) {
                            currentIndex = size1 - 1;
                        } else {
                            currentIndex = 0;
                        }
                        canvasLayout.addView(touchableImageView);
                    } else {
                        int listSize = stickers.size();
                        if (listSize > 0) {
                            currentIndex = listSize - 1;
                            stickers.get(currentIndex).setImageBitmap(outputBitmap);
                            canvasLayout.addView(stickers.get(currentIndex));
                        } else {
                            currentIndex = 0;
                        }
                    }
                    // "T" is pushed in both cases, so each commit, first time or re-edit, is one
                    // undo step.
                    historyTags.add("T");
                    scaleMode = 0;
                    undoInProgress = false;
                    touchableImageView.setEnabled(false);
                    textDialog.dismiss();
                    resetMainToolTints();
                    bottomLayout1.startAnimation(slideTopInAnim);
                    bottomLayout1.setVisibility(View.VISIBLE);
                }
            }
        });

        // Closes the dialog without committing. After an undo of "T", the newest sticker is the one
        // being re-edited, already off the canvas, and it is removed from the list too.
        textCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneLayout.setVisibility(View.VISIBLE);
                // scaleMode -1 matches none of the pinch branches in ImageTouchListener, so a
                // pinch then rotates without scaling.
                scaleMode = -1;
                try {
                    int index = stickers.size();
                    if (undoInProgress && index > 0) {
                        canvasLayout.removeView(stickers.remove(index - 1));
                        int listSize = stickers.size();
                        if (listSize > 0) {
                            currentIndex = listSize - 1;
                        } else {
                            currentIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                undoInProgress = false;
                int size = stickers.size();
                if (size > 0) {
                    currentIndex = size - 1;
                    try {
                        stickers.get(currentIndex).setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    currentIndex = 0;
                }
                if (currentPage == PageState.textFontPage) {
                    fontLayout.startAnimation(slideOutAnim);
                    fontLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage == PageState.textBorderPage) {
                    textBorderLayout.startAnimation(slideOutAnim);
                    textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage == PageState.textShadowPage) {
                    textShadowLayout.startAnimation(slideOutAnim);
                    textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage == PageState.textOpacityPage) {
                    textOpacityLayout.startAnimation(slideOutAnim);
                    textOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (currentPage == PageState.textColorPage) {
                    textColorLayout.startAnimation(slideOutAnim);
                    textColorLayout.setVisibility(View.INVISIBLE);
                }
                textDialog.dismiss();
                resetMainToolTints();
                bottomLayout1.startAnimation(slideTopInAnim);
                bottomLayout1.setVisibility(View.VISIBLE);
                if (historyTags.size() > 0) {
                    undoButton.setAlpha(1.0f);
                    undoButton.setClickable(true);
                } else {
                    undoButton.setAlpha(0.5f);
                    undoButton.setClickable(false);
                    try {
                        stickers.clear();
                        historyTags.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With the history empty, every canvas child after the first three is removed,
                    // starting from the end, so the first three stay in place.
                    int numberOfViews = canvasLayout.getChildCount();
                    if (numberOfViews > 3) {
                        for (int i = numberOfViews - 1; i > 2; i--) {
                            canvasLayout.removeViewAt(i);
                        }
                    }
                }
                lastBitmap = null;
                currentPage = PageState.homePage;
            }
        });

        // Opens the RGB panel for the newest sticker and re-renders it live as the red, green and
        // blue bars move.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                colorButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                // Each sticker tool first closes what currentPage names: the brightness and
                // opacity panels slide out and the sticker gets the full canvas layout back; erase
                // mode is left without applying, the sticker showing again and the erase layer
                // removed; scale mode is left by putting stickerMatrix back on the sticker.
                if (currentPage == PageState.stickerBright) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Already on the colour panel, so nothing more happens.
                    if (currentPage == PageState.stickerColor) {
                        return;
                    }
                    if (currentPage == PageState.stickerOpacity) {
                        opacitySeekbarLayout.startAnimation(slideOutAnim);
                        opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        try {
                            if (canvasLayoutParams != null) {
                                stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentPage == PageState.stickerErasePage) {
                        currentPage = PageState.stickerPage;
                        try {
                            eraseLayout.removeView(eraseView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int si = stickers.size();
                        if (si > 0) {
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        try {
                            stickers.get(currentIndex).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                            eraseOptionsLayout.startAnimation(slideDownOutAnim);
                            eraseOptionsLayout.setVisibility(View.INVISIBLE);
                        }
                        if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                            opacitySeekBar.setVisibility(View.VISIBLE);
                        }
                        if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (yesButton.getVisibility() == View.INVISIBLE) {
                            yesButton.setVisibility(View.VISIBLE);
                        }
                        if (noButton.getVisibility() == View.INVISIBLE) {
                            noButton.setVisibility(View.VISIBLE);
                        }
                        if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                            blueSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                            greenSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (redSeekBar.getVisibility() == View.INVISIBLE) {
                            redSeekBar.setVisibility(View.VISIBLE);
                        }
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        try {
                            canvasLayout.removeView(eraseLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentPage == PageState.stickerScalePage) {
                        scaleOptionsLayout.startAnimation(slideDownOutAnim);
                        scaleOptionsLayout.setVisibility(View.INVISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scaleMode = 0;
                        int si = stickers.size();
                        if (si > 0) {
                            stickers.get(si - 1).setImageMatrix(stickerMatrix);
                            stickers.get(si - 1).invalidate();
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        currentPage = PageState.stickerPage;
                    }
                }
                // The RGB panel slides in and the options bar slides away.
                currentPage = PageState.stickerColor;
                rgbSeekbarLayout.startAnimation(slideInAnim);
                rgbSeekbarLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(layoutDownAnim);
                optionsLayout.setVisibility(View.INVISIBLE);
                if (optionsLayout.getVisibility() == View.VISIBLE && canvasLayoutParams != null) {
                    stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                }
                if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                }
                // The newest sticker is laid out above the panel, with canvasHeight minus the
                // panel height and the panel height as bottom margin.
                int panelHeight = rgbSeekbarLayout.getHeight();
                colorLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - panelHeight);
                colorLayoutParams.setMargins(0, 0, 0, panelHeight);
                int temListSize = stickers.size();
                if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                    colorPanelOpen = true;
                    if (temListSize > 0 && colorLayoutParams != null) {
                        stickers.get(temListSize - 1).setLayoutParams(colorLayoutParams);
                    }
                } else {
                    colorPanelOpen = false;
                    if (temListSize > 0 && canvasLayoutParams != null) {
                        stickers.get(temListSize - 1).setLayoutParams(canvasLayoutParams);
                    }
                }
                brushOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        brushOpacity = value;
                        return value;
                    }
                });
                // Each RGB bar re-renders the sticker whenever a value is transformed; the value
                // itself is returned unchanged.
                redSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        applyStickerAdjustments();
                        return value;
                    }
                });
                greenSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        applyStickerAdjustments();
                        return value;
                    }
                });
                blueSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        applyStickerAdjustments();
                        return value;
                    }
                });
                // Runs once on opening so the sticker matches the bars straight away.
                applyStickerAdjustments();
                colorClickCount++;
            }
        });

        // Opens the opacity bar for the newest sticker, lays the sticker out above it, and
        // re-renders it as the bar moves.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.stickerBright) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerColor) {
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                } else {
                    if (currentPage == PageState.stickerOpacity) {
                        return;
                    }
                    if (currentPage == PageState.stickerErasePage) {
                        currentPage = PageState.stickerPage;
                        try {
                            eraseLayout.removeView(eraseView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int si = stickers.size();
                        if (si > 0) {
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        try {
                            stickers.get(currentIndex).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                            eraseOptionsLayout.startAnimation(slideDownOutAnim);
                            eraseOptionsLayout.setVisibility(View.INVISIBLE);
                        }
                        if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                            opacitySeekBar.setVisibility(View.VISIBLE);
                        }
                        if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (yesButton.getVisibility() == View.INVISIBLE) {
                            yesButton.setVisibility(View.VISIBLE);
                        }
                        if (noButton.getVisibility() == View.INVISIBLE) {
                            noButton.setVisibility(View.VISIBLE);
                        }
                        if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                            blueSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                            greenSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (redSeekBar.getVisibility() == View.INVISIBLE) {
                            redSeekBar.setVisibility(View.VISIBLE);
                        }
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        try {
                            canvasLayout.removeView(eraseLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentPage == PageState.stickerScalePage) {
                        scaleOptionsLayout.startAnimation(slideDownOutAnim);
                        scaleOptionsLayout.setVisibility(View.INVISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scaleMode = 0;
                        int si = stickers.size();
                        if (si > 0) {
                            stickers.get(si - 1).setImageMatrix(stickerMatrix);
                            stickers.get(si - 1).invalidate();
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        currentPage = PageState.stickerPage;
                    }
                }
                // currentIndex is set to the newest sticker before the layout and render steps
                // below use it.
                currentPage = PageState.stickerOpacity;
                if (stickers.size() > 0) {
                    currentIndex = stickers.size() - 1;
                } else {
                    currentIndex = 0;
                }
                optionsLayout.startAnimation(layoutDownAnim);
                optionsLayout.setVisibility(View.INVISIBLE);
                opacitySeekbarLayout.setVisibility(View.VISIBLE);
                opacitySeekbarLayout.startAnimation(slideInAnim);
                // Same sizing as the colour panel: the sticker gets the canvas size minus the
                // opacity panel's height, with that height as bottom margin.
                int panelHeight = opacitySeekbarLayout.getHeight();
                opacityLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - panelHeight);
                opacityLayoutParams.setMargins(0, 0, 0, panelHeight);
                try {
                    if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                        if (opacityLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(opacityLayoutParams);
                        }
                    } else if (canvasLayoutParams != null) {
                        stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyStickerAdjustments();
                // Each transformed opacity value re-renders the sticker, whose alpha is masked by
                // the bar's progress in applyColorFilter.
                opacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        applyStickerAdjustments();
                        return value;
                    }
                });
                opacityClickCount++;
            }
        });

        // Closes any open sticker panel the same way the other sticker tools do but opens none;
        // the flip itself follows.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                flipButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.stickerBright) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerColor) {
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                } else if (currentPage == PageState.stickerOpacity) {
                    opacitySeekbarLayout.startAnimation(slideOutAnim);
                    opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerErasePage) {
                    currentPage = PageState.stickerPage;
                    try {
                        eraseLayout.removeView(eraseView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int si = stickers.size();
                    if (si > 0) {
                        currentIndex = si - 1;
                    } else {
                        currentIndex = 0;
                    }
                    try {
                        stickers.get(currentIndex).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                        eraseOptionsLayout.startAnimation(slideDownOutAnim);
                        eraseOptionsLayout.setVisibility(View.INVISIBLE);
                    }
                    if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                        opacitySeekBar.setVisibility(View.VISIBLE);
                    }
                    if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                        brightnessSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (yesButton.getVisibility() == View.INVISIBLE) {
                        yesButton.setVisibility(View.VISIBLE);
                    }
                    if (noButton.getVisibility() == View.INVISIBLE) {
                        noButton.setVisibility(View.VISIBLE);
                    }
                    if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                        blueSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                        greenSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (redSeekBar.getVisibility() == View.INVISIBLE) {
                        redSeekBar.setVisibility(View.VISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    resetStickerToolTints();
                    bottomLayout2.startAnimation(slideTopInAnim);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    try {
                        canvasLayout.removeView(eraseLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerScalePage) {
                    scaleOptionsLayout.startAnimation(slideDownOutAnim);
                    scaleOptionsLayout.setVisibility(View.INVISIBLE);
                    resetStickerToolTints();
                    bottomLayout2.startAnimation(slideTopInAnim);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    scaleMode = 0;
                    int si = stickers.size();
                    if (si > 0) {
                        stickers.get(si - 1).setImageMatrix(stickerMatrix);
                        stickers.get(si - 1).invalidate();
                        currentIndex = si - 1;
                    } else {
                        currentIndex = 0;
                    }
                    currentPage = PageState.stickerPage;
                }
                // Flip acts on the newest sticker, and only when it is active. baseBitmap is
                // flipped alongside it, so later colour changes keep the flip.
                int si = stickers.size();
                if (si > 0) {
                    currentIndex = si - 1;
                    if (stickers.get(currentIndex).active) {
                        baseBitmap = flipBitmap(baseBitmap, 2);
                        stickers.get(currentIndex).flipHorizontal();
                    }
                }
            }
        });

        // Opens erase mode for the newest sticker. The sticker is captured to a bitmap and hidden,
        // and an EraserView in a new full-size layer stands in for it. The back button applies the
        // erasing; any other sticker tool discards it.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                eraserButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.stickerBright) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerColor) {
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                } else if (currentPage == PageState.stickerOpacity) {
                    opacitySeekbarLayout.startAnimation(slideOutAnim);
                    opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (currentPage == PageState.stickerErasePage) {
                        return;
                    }
                    if (currentPage == PageState.stickerScalePage) {
                        scaleOptionsLayout.startAnimation(slideDownOutAnim);
                        scaleOptionsLayout.setVisibility(View.INVISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scaleMode = 0;
                        int si = stickers.size();
                        if (si > 0) {
                            stickers.get(si - 1).setImageMatrix(stickerMatrix);
                            stickers.get(si - 1).invalidate();
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        currentPage = PageState.stickerPage;
                    }
                }
                currentPage = PageState.stickerErasePage;
                // A custom toast with black-backed text, centred on screen, tells the user how the
                // brush works.
                Toast toast = new Toast(getApplicationContext());
                LinearLayout toastLayout = new LinearLayout(getApplicationContext());
                toastLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
                TextView toastText = new TextView(getApplicationContext());
                toastText.setText(R.string.tochangebresh);
                toastText.setTextSize(22.0f);
                toastText.setGravity(Gravity.CENTER);
                toastText.setBackgroundColor(Color.BLACK);
                toastLayout.addView(toastText);
                toast.setView(toastLayout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                eraserClickCount++;
                // A new erase layer is made on each open, full size, so the EraserView in it can
                // cover the whole canvas.
                eraseLayout = new RelativeLayout(getApplicationContext());
                if (fullLayoutParams != null) {
                    eraseLayout.setLayoutParams(fullLayoutParams);
                }
                int si = stickers.size();
                if (si > 0) {
                    currentIndex = si - 1;
                    bottomLayout2.startAnimation(slideDownOutAnim);
                    bottomLayout2.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(layoutDownAnim);
                    optionsLayout.setVisibility(View.INVISIBLE);
                    resetEraserToolTints();
                    eraseOptionsLayout.startAnimation(slideTopInAnim);
                    eraseOptionsLayout.setVisibility(View.VISIBLE);
                    // The pre-erase capture is also kept in lastBitmap.
                    TransformImageView sticker = stickers.get(currentIndex);
                    Bitmap stickerBitmap;
                    try {
                        stickerBitmap = captureView(sticker);
                        lastBitmap = stickerBitmap;
                    } catch (Exception e) {
                        sticker.buildDrawingCache();
                        stickerBitmap = sticker.getDrawingCache();
                    }
                    eraseView = new EraserView(getApplicationContext(), stickerBitmap, canvasWidth, canvasHeight);
                    // The real sticker is hidden while the EraserView stands in for it, and every
                    // exit from erase mode shows it again.
                    stickers.get(currentIndex).setVisibility(View.INVISIBLE);
                    eraseLayout.addView(eraseView);
                    canvasLayout.addView(eraseLayout);
                    System.gc();
                } else {
                    currentIndex = 0;
                    Toast.makeText(getApplicationContext(), "items not selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens a bottom dialog with eraser size and softness bars and a live CircleOverlayView
        // preview. The bars write the static eraserSize and eraserSoftness that the preview reads.
        eraserBrushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEraserToolTints();
                eraserBrushSizeButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                Dialog dialog = new Dialog(FunnyMainActivity.this, R.style.DialogSlideAnimationTopDown);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.feather, null));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DiscreteSeekBar sizeSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.seek1);
                DiscreteSeekBar softnessSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.SeekBar01);
                // The bars start from the current static values, so the dialog reopens where it
                // was left.
                sizeSeekBar.setProgress(eraserSize);
                softnessSeekBar.setProgress((int) eraserSoftness);
                RelativeLayout previewLayout = (RelativeLayout) dialog.findViewById(R.id.preview);
                brushPreview = new CircleOverlayView(getApplicationContext());
                previewLayout.addView(brushPreview);
                sizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        // Size never drops below 1; both the live EraserView and the preview are
                        // redrawn with the new value.
                        if (value <= 0) {
                            eraserSize = 1;
                        } else {
                            eraserSize = value;
                        }
                        if (eraseView != null) {
                            eraseView.invalidate();
                        }
                        if (brushPreview != null) {
                            brushPreview.invalidate();
                        }
                        return value;
                    }
                });
                softnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        // Softness never drops below 1; only the preview is redrawn.
                        if (value <= 0) {
                            eraserSoftness = 1.0f;
                        } else {
                            eraserSoftness = value;
                        }
                        if (brushPreview != null) {
                            brushPreview.invalidate();
                        }
                        return value;
                    }
                });
                // eraserSizeToggle at 0 or any even value shows the dialog; an odd value dismisses
                // the one just built.
                if (eraserSizeToggle == 0) {
                    dialog.show();
                } else if (eraserSizeToggle % 2 != 0) {
                    dialog.dismiss();
                } else {
                    dialog.show();
                }
            }
        });

        eraserResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEraserToolTints();
                eraserResetButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                // Reset only acts while an EraserView exists and there is at least one sticker.
                if (eraseView != null && stickers.size() > 0) {
                    eraseView.clear();
                    System.gc();
                }
            }
        });
        // Applies the erasing: the erase layer is captured, the capture replaces the sticker's
        // bitmap, and the sticker tool bars come back on stickerPage.
        eraserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEraserToolTints();
                eraserBackButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (eraseView != null) {
                    // The brush cursor is switched off before the capture so it is not baked into
                    // the new bitmap.
                    eraseView.showBrush = false;
                    eraseView.invalidate();
                }
                // The capture covers the whole erase layer, so the sticker receives a canvas-sized
                // bitmap already in its screen position, and its matrix is reset before it shows
                // that bitmap. The capture also becomes baseBitmap, so later colour work starts
                // from the erased version.
                lastBitmap = baseBitmap = captureView(eraseLayout);
                eraseLayout.removeView(eraseView);
                int si = stickers.size();
                if (si > 0) {
                    currentIndex = si - 1;
                } else {
                    currentIndex = 0;
                }
                try {
                    stickers.get(currentIndex).setImageBitmap(baseBitmap);
                    stickers.get(currentIndex).resetMatrix();
                    stickers.get(currentIndex).setVisibility(View.VISIBLE);
                    stickers.get(currentIndex).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                    eraseOptionsLayout.startAnimation(slideDownOutAnim);
                    eraseOptionsLayout.setVisibility(View.INVISIBLE);
                }
                if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                }
                if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                    brightnessSeekBar.setVisibility(View.VISIBLE);
                }
                if (yesButton.getVisibility() == View.INVISIBLE) {
                    yesButton.setVisibility(View.VISIBLE);
                }
                if (noButton.getVisibility() == View.INVISIBLE) {
                    noButton.setVisibility(View.VISIBLE);
                }
                if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                    blueSeekBar.setVisibility(View.VISIBLE);
                }
                if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                    greenSeekBar.setVisibility(View.VISIBLE);
                }
                if (redSeekBar.getVisibility() == View.INVISIBLE) {
                    redSeekBar.setVisibility(View.VISIBLE);
                }
                optionsLayout.startAnimation(swingAnim);
                optionsLayout.setVisibility(View.VISIBLE);
                resetStickerToolTints();
                bottomLayout2.startAnimation(slideTopInAnim);
                bottomLayout2.setVisibility(View.VISIBLE);
                try {
                    canvasLayout.removeView(eraseLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentPage = PageState.stickerPage;
                System.gc();
            }
        });

        // Opens the brightness bar for the newest sticker, laid out above the panel, and
        // re-renders the sticker as the bar moves; when the brightness panel is already open
        // nothing happens past the tint.
        brightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                brightButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage != PageState.stickerBright) {
                    if (currentPage == PageState.stickerColor) {
                        if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                            rgbSeekbarLayout.startAnimation(slideOutAnim);
                            rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                        }
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                    } else if (currentPage == PageState.stickerOpacity) {
                        opacitySeekbarLayout.startAnimation(slideOutAnim);
                        opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        try {
                            if (canvasLayoutParams != null) {
                                stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentPage == PageState.stickerErasePage) {
                        currentPage = PageState.stickerPage;
                        try {
                            eraseLayout.removeView(eraseView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int si = stickers.size();
                        if (si > 0) {
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        try {
                            stickers.get(currentIndex).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                            eraseOptionsLayout.startAnimation(slideDownOutAnim);
                            eraseOptionsLayout.setVisibility(View.INVISIBLE);
                        }
                        if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                            opacitySeekBar.setVisibility(View.VISIBLE);
                        }
                        if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (yesButton.getVisibility() == View.INVISIBLE) {
                            yesButton.setVisibility(View.VISIBLE);
                        }
                        if (noButton.getVisibility() == View.INVISIBLE) {
                            noButton.setVisibility(View.VISIBLE);
                        }
                        if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                            blueSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                            greenSeekBar.setVisibility(View.VISIBLE);
                        }
                        if (redSeekBar.getVisibility() == View.INVISIBLE) {
                            redSeekBar.setVisibility(View.VISIBLE);
                        }
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        try {
                            canvasLayout.removeView(eraseLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentPage == PageState.stickerScalePage) {
                        scaleOptionsLayout.startAnimation(slideDownOutAnim);
                        scaleOptionsLayout.setVisibility(View.INVISIBLE);
                        resetStickerToolTints();
                        bottomLayout2.startAnimation(slideTopInAnim);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        optionsLayout.startAnimation(swingAnim);
                        optionsLayout.setVisibility(View.VISIBLE);
                        scaleMode = 0;
                        int si = stickers.size();
                        if (si > 0) {
                            stickers.get(si - 1).setImageMatrix(stickerMatrix);
                            stickers.get(si - 1).invalidate();
                            currentIndex = si - 1;
                        } else {
                            currentIndex = 0;
                        }
                        currentPage = PageState.stickerPage;
                    }
                    currentPage = PageState.stickerBright;
                    if (stickers.size() > 0) {
                        currentIndex = stickers.size() - 1;
                    } else {
                        currentIndex = 0;
                    }
                    // The RGB panel is hidden only if the colour button has been used before and
                    // the panel is still showing.
                    if (colorClickCount != 0 && rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.GONE);
                    }
                    if (seekbarTopLayout.getVisibility() == View.INVISIBLE) {
                        optionsLayout.startAnimation(layoutDownAnim);
                        optionsLayout.setVisibility(View.INVISIBLE);
                        seekbarTopLayout.startAnimation(slideInAnim);
                        seekbarTopLayout.setVisibility(View.VISIBLE);
                    }
                    optionsLayout.startAnimation(layoutDownAnim);
                    optionsLayout.setVisibility(View.INVISIBLE);
                    seekbarTopLayout.startAnimation(slideInAnim);
                    seekbarTopLayout.setVisibility(View.VISIBLE);
                    // Renders once on opening so the sticker reflects the bar's current value.
                    applyStickerAdjustments();
                    // Same sizing rule as the other sticker panels: canvas height minus this
                    // panel's height, with that height as bottom margin.
                    int panelHeight = seekbarTopLayout.getHeight();
                    brightLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - panelHeight);
                    brightLayoutParams.setMargins(0, 0, 0, panelHeight);
                    try {
                        if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
                            if (brightLayoutParams != null) {
                                stickers.get(currentIndex).setLayoutParams(brightLayoutParams);
                            }
                        } else if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each transformed brightness value re-renders the sticker; the bar's progress
                    // minus 64 becomes the offset.
                    brightnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                        @Override
                        public int transform(int value) {
                            applyStickerAdjustments();
                            return value;
                        }
                    });
                }
            }
        });

        // DOWN tints the warp button; UP enters warp mode: the canvas is captured, a WarpView is
        // built or refreshed from the capture, the layer views leave the canvas, and the warp
        // tools replace the main bar. The handler consumes every event.
        warpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetMainToolTints();
                        warpButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP: {
                        currentPage = PageState.warpPage;
                        warpActive = true;
                        // The capture includes every layer, so stickers, text and paint are part
                        // of the warped image from here on.
                        Bitmap bitmap = captureView(canvasLayout);
                        // Warp starts in the zoom out mode, as listed at warpMode.
                        warpMode = WarpTool.SHRINK;
                        if (firstRun) {
                            originalBitmap = captureView(canvasLayout);
                            firstRun = false;
                        }
                        // Kept for the "W" undo, which puts this matrix back on the background.
                        savedImageMatrix.set(imageMatrix);
                        // The WarpView is sized from warpLayout on the first press only; later
                        // presses just give it the new capture.
                        if (warpView == null) {
                            warpView = new WarpView(getApplicationContext(), bitmap, warpLayout.getWidth(), warpLayout.getHeight());
                        } else {
                            warpView.setBitmap(bitmap);
                        }
                        doneLayout.setVisibility(View.INVISIBLE);
                        if (warpActive) {
                            // The layer views come off the canvas because their pixels are already
                            // in the capture. They stay in stickers, and warp back or the "W" undo
                            // add them again.
                            removeStickerViews(canvasLayout);
                            warpLayout.addView(warpView);
                            warpRadiusSeekBar.setAnimation(slideTopInAnim);
                            warpRadiusSeekBar.setVisibility(View.VISIBLE);
                            undoButton.setClickable(true);
                            undoButton.setAlpha(1.0f);
                            backgroundView.setOnTouchListener(null);
                            bottomLayout1.startAnimation(slideDownOutAnim);
                            bottomLayout1.setVisibility(View.INVISIBLE);
                            warpSeekbarLayout.startAnimation(slideInAnim);
                            warpSeekbarLayout.setVisibility(View.VISIBLE);
                            resetWarpToolTints();
                            warpToolsLayout.startAnimation(slideTopInAnim);
                            warpToolsLayout.setVisibility(View.VISIBLE);
                        }
                        view.invalidate();
                    }
                    // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Each warp mode button only stores its WarpTool constant in the static warpMode and tints
        // itself.
        warpClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpClockwiseButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                warpMode = WarpTool.TWIRL_POSITIVE;
            }
        });
        warpAntiClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpAntiClockwiseButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                warpMode = WarpTool.TWIRL_NEGATIVE;
            }
        });
        warpZoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpZoomOutButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                warpMode = WarpTool.SHRINK;
            }
        });
        warpZoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpZoomInButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                warpMode = WarpTool.GROW;
            }
        });
        warpResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpResetButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                warpMode = WarpTool.RESTORE;
            }
        });
        // Commits the warp: warpLayout is captured into warpedBitmap, which becomes both the
        // background and the photo, "W" is pushed, and the main bar returns on homePage.
        warpDiscardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWarpToolTints();
                warpDiscardButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                doneLayout.setVisibility(View.VISIBLE);
                // The cursor is switched off before the capture so it does not end up in the
                // committed image.
                warpView.showCursor = false;
                warpView.invalidate();
                warpRadiusSeekBar.startAnimation(slideOutAnim);
                warpRadiusSeekBar.setVisibility(View.INVISIBLE);
                // warpActive makes only the first commit after a warp press take a capture; it is
                // cleared here and by Back.
                if (warpActive) {
                    warpedBitmap = captureView(warpLayout);
                    warpActive = false;
                }
                warpLayout.removeAllViews();
                // The capture already shows the canvas as displayed, so imageMatrix is reset to
                // identity and the background shows it unscaled.
                imageMatrix.reset();
                backgroundView.setImageBitmap(warpedBitmap);
                backgroundView.setImageMatrix(imageMatrix);
                photoView.setImageBitmap(warpedBitmap);
                historyTags.add("W");
                warpToolsLayout.startAnimation(slideDownOutAnim);
                warpToolsLayout.setVisibility(View.INVISIBLE);
                warpSeekbarLayout.startAnimation(slideOutAnim);
                warpSeekbarLayout.setVisibility(View.INVISIBLE);
                resetMainToolTints();
                bottomLayout1.startAnimation(slideTopInAnim);
                bottomLayout1.setVisibility(View.VISIBLE);
                undoButton.setClickable(true);
                undoButton.setAlpha(1.0f);
                currentPage = PageState.homePage;
            }
        });
        // Used for its side effect: each transformed value updates warpRadius and redraws the
        // WarpView; the value itself is returned unchanged.
        warpRadiusSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Reads getProgress rather than the value passed in. With integer division,
                // progress 0 gives 40, 50 gives 70 and 100 gives 100.
                warpRadius = warpRadiusSeekBar.getProgress() * 60 / 100 + 40;
                if (warpView != null) {
                    warpView.invalidate();
                }
                return value;
            }
        });
        // Confirms the sticker edits: pushes "I", closes every sticker panel and bar, disables all
        // layers, and returns home.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneLayout.setVisibility(View.VISIBLE);
                // "I" lets undo reopen the sticker tools on this sticker.
                historyTags.add("I");
                resetMainToolTints();
                bottomLayout1.startAnimation(slideTopInAnim);
                bottomLayout1.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(layoutDownAnim);
                optionsLayout.setVisibility(View.INVISIBLE);
                bottomLayout2.startAnimation(slideOutAnim);
                bottomLayout2.setVisibility(View.INVISIBLE);
                try {
                    if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekbarLayout.startAnimation(slideOutAnim);
                        opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
                        seekbarTopLayout.startAnimation(slideOutAnim);
                        seekbarTopLayout.setVisibility(View.INVISIBLE);
                    }
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int size = stickers.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        stickers.get(i).setEnabled(false);
                    }
                    currentIndex = size - 1;
                } else {
                    currentIndex = 0;
                }
                undoButton.setAlpha(1.0f);
                undoButton.setClickable(true);
                lastBitmap = null;
                // scaleMode -1 matches none of the pinch branches, so later pinches rotate without
                // scaling until a sticker tool sets it to 0 again.
                scaleMode = -1;
                currentPage = PageState.homePage;
            }
        });
        // Discards the newest layer: it is removed from the canvas and from stickers, the sticker
        // panels close, and the main bar returns. No tag is pushed.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    doneLayout.setVisibility(View.VISIBLE);
                    int size = stickers.size();
                    if (size > 0) {
                        canvasLayout.removeView(stickers.get(size - 1));
                        stickers.remove(size - 1);
                        int listSize = stickers.size();
                        if (listSize > 0) {
                            currentIndex = listSize - 1;
                        } else {
                            currentIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekbarLayout.startAnimation(slideOutAnim);
                        opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
                        seekbarTopLayout.startAnimation(slideOutAnim);
                        seekbarTopLayout.setVisibility(View.INVISIBLE);
                    }
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetMainToolTints();
                bottomLayout1.startAnimation(slideTopInAnim);
                bottomLayout1.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(layoutDownAnim);
                optionsLayout.setVisibility(View.INVISIBLE);
                bottomLayout2.startAnimation(slideTopInAnim);
                bottomLayout2.setVisibility(View.INVISIBLE);
                // With history left, undo stays available. With none, stickers and historyTags are
                // cleared and every canvas child after the first three is removed.
                if (historyTags.size() > 0) {
                    undoButton.setAlpha(1.0f);
                    undoButton.setClickable(true);
                } else {
                    undoButton.setAlpha(0.5f);
                    undoButton.setClickable(false);
                    try {
                        stickers.clear();
                        historyTags.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int numberOfViews = canvasLayout.getChildCount();
                    if (numberOfViews > 3) {
                        for (int i = numberOfViews - 1; i > 2; i--) {
                            canvasLayout.removeViewAt(i);
                        }
                    }
                }
                lastBitmap = null;
                scaleMode = -1;
                currentPage = PageState.homePage;
            }
        });
        // DOWN tints the button; UP pops the newest history tag and reverts that kind of edit. The
        // handler consumes every event.
        undoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetMainToolTints();
                        undoButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Set before the tag is read. The "R", "I", "W" and "P" branches and an
                        // empty history clear it again. The "T" branch keeps it set, so that OK in
                        // the reopened text dialog replaces the existing sticker instead of
                        // appending a second one.
                        undoInProgress = true;
                        int size = historyTags.size();
                        // With no history, the background goes back to originalBitmap with an
                        // identity matrix and undo is disabled.
                        if (size <= 0) {
                            imageMatrix.reset();
                            backgroundView.setImageBitmap(originalBitmap);
                            backgroundView.setImageMatrix(imageMatrix);
                            backgroundView.setOnTouchListener(null);
                            undoButton.setAlpha(0.5f);
                            undoButton.setClickable(false);
                            undoInProgress = false;
                            break;
                        }
                        String tag = historyTags.get(size - 1);
                        int count = stickers.size();
                        // each history tag names the kind of edit to revert
                        switch (tag) {
                            // Puts the newest matrix snapshot back on imageMatrix, or leaves it at
                            // identity when none is stored, shows it on the background, and asks
                            // the newest layer to return to its previous matrix.
                            case "R": {
                                imageMatrix.reset();
                                if (matrixHistory.size() > 0) {
                                    MatrixHolder holder = matrixHistory.get(matrixHistory.size() - 1);
                                    imageMatrix.set(holder.matrix);
                                    try {
                                        matrixHistory.remove(matrixHistory.size() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                backgroundView.setImageMatrix(imageMatrix);
                                backgroundView.setOnTouchListener(null);
                                if (count > 0) {
                                    stickers.get(count - 1).restoreLastMatrix();
                                }
                                undoInProgress = false;
                                break;
                            }
                            // Reopens the sticker tools on the newest layer: its stored brightness
                            // and opacity go back on their bars, it is re-rendered from the bars,
                            // and the sticker bars replace the main bar. The RGB bars keep their
                            // current positions. The tag is popped, so pressing yes again pushes a
                            // new "I".
                            case "I": {
                                if (count > 0) {
                                    try {
                                        // Only an active layer has its sliders restored and the
                                        // sticker bars shown.
                                        if (stickers.get(count - 1).active) {
                                            int brightness = (int) stickers.get(count - 1).brightness;
                                            int opacity = stickers.get(count - 1).opacity;
                                            restoreAdjustments(brightness, opacity);
                                            applyStickerAdjustments();
                                            bottomLayout1.startAnimation(slideDownOutAnim);
                                            bottomLayout1.setVisibility(View.INVISIBLE);
                                            resetStickerToolTints();
                                            bottomLayout2.startAnimation(slideTopInAnim);
                                            bottomLayout2.setVisibility(View.VISIBLE);
                                            optionsLayout.startAnimation(swingAnim);
                                            optionsLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // This sits in finally, so whenever a sticker exists it
                                        // gets initPaints and is re-enabled, even if restoring
                                        // the sliders threw. The done bar stays hidden until the
                                        // sticker tools are confirmed or discarded again.
                                        int listSize = stickers.size();
                                        if (listSize > 0) {
                                            stickers.get(listSize - 1).initPaints();
                                            stickers.get(listSize - 1).setEnabled(true);
                                            currentIndex = listSize - 1;
                                        } else {
                                            currentIndex = 0;
                                        }
                                        scaleMode = 0;
                                        doneLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                undoInProgress = false;
                                break;
                            }
                            // Re-edits the newest text layer; the done bar stays hidden while the
                            // dialog is open.
                            case "T": {
                                doneLayout.setVisibility(View.INVISIBLE);
                                undoInProgress = true;
                                if (count > 0) {
                                    // Only an inactive layer is taken off the canvas and reopened;
                                    // its label goes back into the preview before the dialog
                                    // shows.
                                    if (!stickers.get(count - 1).active) {
                                        currentPage = PageState.textPage;
                                        canvasLayout.removeView(stickers.get(count - 1));
                                        canvasView.text = stickers.get(count - 1).label;
                                        showTextDialog();
                                        resetMainToolTints();
                                        bottomLayout1.startAnimation(slideTopInAnim);
                                        bottomLayout1.setVisibility(View.VISIBLE);
                                        bottomLayout2.startAnimation(slideOutAnim);
                                        bottomLayout2.setVisibility(View.INVISIBLE);
                                        optionsLayout.startAnimation(layoutDownAnim);
                                        optionsLayout.setVisibility(View.INVISIBLE);
                                    }
                                    lastBitmap = null;
                                    int listSize = stickers.size();
                                    stickers.get(listSize - 1).setEnabled(true);
                                    currentIndex = listSize - 1;
                                }
                                break;
                            }
                            // Reverts a warp: the layer views go back on the canvas, and
                            // originalBitmap is restored on the background and the photo with the
                            // matrix saved at warp start.
                            case "W": {
                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            canvasLayout.addView(stickers.get(i));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                warpedBitmap = originalBitmap;
                                backgroundView.setImageBitmap(originalBitmap);
                                imageMatrix.set(savedImageMatrix);
                                backgroundView.setImageMatrix(imageMatrix);
                                photoView.setImageBitmap(originalBitmap);
                                undoInProgress = false;
                                break;
                            }
                            // Removes the newest layer, the painting pushed with "P", from the
                            // canvas and from stickers.
                            case "P": {
                                if (count > 0) {
                                    try {
                                        canvasLayout.removeView(stickers.get(count - 1));
                                        canvasLayout.invalidate();
                                        stickers.remove(count - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        int listSize = stickers.size();
                                        currentIndex = listSize - 1;
                                    }
                                }
                                undoInProgress = false;
                                break;
                            }
                            default:
                                break;
                        }
                        // The tag is popped after the branch, whichever branch ran; size is the
                        // count read before the switch.
                        if (size > 0) {
                            try {
                                historyTags.remove(size - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (historyTags.size() <= 0) {
                            undoButton.setAlpha(0.5f);
                            undoButton.setClickable(false);
                        }
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // Opens the scale panel for the newest sticker, with equal scaling selected; when the
        // scale panel is already open the press ends after closing nothing.
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerToolTints();
                scaleButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                if (currentPage == PageState.stickerBright) {
                    seekbarTopLayout.startAnimation(slideOutAnim);
                    seekbarTopLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerColor) {
                    if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
                        rgbSeekbarLayout.startAnimation(slideOutAnim);
                        rgbSeekbarLayout.setVisibility(View.INVISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                } else if (currentPage == PageState.stickerOpacity) {
                    opacitySeekbarLayout.startAnimation(slideOutAnim);
                    opacitySeekbarLayout.setVisibility(View.INVISIBLE);
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (canvasLayoutParams != null) {
                            stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerErasePage) {
                    currentPage = PageState.stickerPage;
                    try {
                        eraseLayout.removeView(eraseView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int si = stickers.size();
                    if (si > 0) {
                        currentIndex = si - 1;
                    } else {
                        currentIndex = 0;
                    }
                    try {
                        stickers.get(currentIndex).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
                        eraseOptionsLayout.startAnimation(slideDownOutAnim);
                        eraseOptionsLayout.setVisibility(View.INVISIBLE);
                    }
                    if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                        opacitySeekBar.setVisibility(View.VISIBLE);
                    }
                    if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                        brightnessSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (yesButton.getVisibility() == View.INVISIBLE) {
                        yesButton.setVisibility(View.VISIBLE);
                    }
                    if (noButton.getVisibility() == View.INVISIBLE) {
                        noButton.setVisibility(View.VISIBLE);
                    }
                    if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                        blueSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                        greenSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (redSeekBar.getVisibility() == View.INVISIBLE) {
                        redSeekBar.setVisibility(View.VISIBLE);
                    }
                    optionsLayout.startAnimation(swingAnim);
                    optionsLayout.setVisibility(View.VISIBLE);
                    resetStickerToolTints();
                    bottomLayout2.startAnimation(slideTopInAnim);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    try {
                        canvasLayout.removeView(eraseLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentPage == PageState.stickerScalePage) {
                    return;
                }
                currentPage = PageState.stickerScalePage;
                scaleMode = 0;
                int si = stickers.size();
                if (si > 0) {
                    // The sticker's current matrix is snapshotted in stickerMatrix. The reset
                    // button and every exit except the cancel button put this snapshot back.
                    stickerMatrix.reset();
                    stickerMatrix.set(stickers.get(si - 1).imageMatrix);
                    // While scaling, the sticker is given full layout params.
                    if (fullLayoutParams != null) {
                        stickers.get(si - 1).setLayoutParams(fullLayoutParams);
                    }
                    currentIndex = si - 1;
                } else {
                    currentIndex = 0;
                }
                // The options bar is set GONE here rather than INVISIBLE.
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.startAnimation(layoutDownAnim);
                    optionsLayout.setVisibility(View.GONE);
                }
                bottomLayout2.startAnimation(slideDownOutAnim);
                bottomLayout2.setVisibility(View.INVISIBLE);
                resetScaleToolTints();
                scaleOptionsLayout.startAnimation(slideTopInAnim);
                scaleOptionsLayout.setVisibility(View.VISIBLE);
            }
        });
        // Equal mode: a pinch scales both axes by the same factor.
        equalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScaleToolTints();
                equalButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                scaleMode = 0;
            }
        });
        // Horizontal mode: a pinch scales x only.
        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScaleToolTints();
                horizontalButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                scaleMode = 1;
            }
        });
        // Vertical mode: a pinch scales y only.
        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScaleToolTints();
                verticalButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                scaleMode = 2;
            }
        });
        // Puts the snapshot taken when the panel opened back on the newest sticker, in both its
        // imageMatrix field and the view, and returns to equal mode.
        scaleResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScaleToolTints();
                scaleResetButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                int si = stickers.size();
                if (si > 0) {
                    stickers.get(si - 1).imageMatrix.set(stickerMatrix);
                    stickers.get(si - 1).setImageMatrix(stickers.get(si - 1).imageMatrix);
                    currentIndex = si - 1;
                } else {
                    currentIndex = 0;
                }
                scaleMode = 0;
            }
        });
        // Leaves the scale panel keeping the sticker as scaled: its current matrix is recorded as
        // the new stickerMatrix. The other exits instead put stickerMatrix back, which discards
        // the scaling.
        scaleCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScaleToolTints();
                scaleCancelButton.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
                currentPage = PageState.stickerPage;
                scaleOptionsLayout.startAnimation(slideDownOutAnim);
                scaleOptionsLayout.setVisibility(View.INVISIBLE);
                resetStickerToolTints();
                bottomLayout2.startAnimation(slideTopInAnim);
                bottomLayout2.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(swingAnim);
                optionsLayout.setVisibility(View.VISIBLE);
                int si = stickers.size();
                if (si > 0) {
                    stickerMatrix.reset();
                    stickerMatrix.set(stickers.get(si - 1).imageMatrix);
                    currentIndex = si - 1;
                } else {
                    currentIndex = 0;
                }
                scaleMode = 0;
            }
        });
    }

	/**
	 * The system Back key goes through the same one-level unwinding as ClassicView's back
	 * listener.
	 */
	@Override
	public void onBackPressed() {
		
			handleBackPress();
	}

	/**
	 * Dismisses the loading dialog if it is still showing when the activity pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(loadingDialog!=null)
		{
			if(loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Writes a PNG into a folder named PixConfig.folderName on external storage and creates the folder
	 * if needed. The quality value is ignored for PNG. The file name comes from the current time
	 * in milliseconds. It returns the absolute path, or null if any step fails.
	 */
	protected String saveBitmap(Bitmap mbitmap) {
		// Stays null unless the write completes, so every failure path returns null.
		String filename = null;
		try {
			String pathBuilder = Environment.getExternalStorageDirectory().toString()
					+ "/" + PixConfig.folderName;
			File dir = new File(pathBuilder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fOut = null;
			// The name is collage_ followed by the current time in milliseconds and .png; if a
			// file with that name exists it is deleted first.
			String name = "collage_" + System.currentTimeMillis() + ".png";
			File file = new File(dir, name);
			if (file.exists()) {
				file.delete();
			}
			try {
				fOut = new FileOutputStream(file);
				mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				filename = file.getAbsolutePath();
				return filename;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;
	}

	/**
	 * A chosen sticker comes back from ListActivity as group and position extras.
	 * loadStickerResource must run first, since createSticker builds the layer from baseBitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with listRequestCode is handled; missing extras read as -1.
		if (resultCode == RESULT_OK && requestCode == listRequestCode) {
			Bundle bundle = data.getExtras();
			int group = bundle.getInt("group", -1);
			int stickerPosition = bundle.getInt("stickerposition", -1);
			loadStickerResource(group, stickerPosition);
			addSticker(group, stickerPosition);
		}
	}

    /**
     * Loads the photo into photoView from a URL through Glide or from a local file, in the local
     * case sampled down and rotated by EXIF.
     */
    private void loadImage(boolean isUrl, String path) {
        if (isUrl) {
            // Glide decodes the URL and puts it into photoView itself; the listener only stores
            // the bitmap. Returning false from both callbacks leaves Glide's default handling in
            // place.
            Glide.with(this).load(path).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model,
                                 Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model,
                                 Target<Bitmap> target, boolean isFromMemoryCache,
                                 boolean isFirstResource) {
                    photoBitmap = resource;
                    return false;
                }
            }).into(photoView);
        } else {
            // A bounds-only decode reads the size without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int inSampleSize;
            // large images are sampled down to about 1000 px on the longer side
            inSampleSize = Math.max(imageWidth, imageHeight);
            // Example: a longer side of 4000 gives 4, and 4000 / 4 = 1000 is not over 1000, so 4
            // stays; 3500 gives 3, and 3500 / 3 = 1166 is over 1000, so it becomes 4. Images up to
            // 3320 keep 1. The decoder may round the value down to a power of two.
            if (inSampleSize > 3320) {
                inSampleSize = Math.max(imageWidth, imageHeight) / 1000;
                if (Math.max(imageWidth, imageHeight) / inSampleSize > 1000) {
                    inSampleSize++;
                }
            } else {
                inSampleSize = 1;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // The rotation is read from the file's EXIF orientation before the full decode.
            int exifRotation = getExifRotation(this, new Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .getData(), path);
            photoBitmap = BitmapFactory.decodeFile(path, options);
            if (photoBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(exifRotation);
                try {
                    // The rotated copy replaces the decoded bitmap; if creating it throws, the
                    // unrotated bitmap is shown.
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
                            photoBitmap.getWidth(), photoBitmap.getHeight(),
                            matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                photoView.setImageBitmap(photoBitmap);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including normal,
     * mirrored or missing orientations, and any exception while reading, gives 0.
     */
    public int getExifRotation(Context context, Uri imageUri, String imagePath) {
        int rotation = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            // Orientations without a case leave rotation at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

	/**
	 * Decodes the chosen sticker drawable into baseBitmap. Groups 0 to 13 select an array; any
	 * other group, such as the -1 default, leaves baseBitmap as it was.
	 */
	private void loadStickerResource(int group, int position) {
		switch (group) {
		case 0:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					beardIds[position]);
			break;
		case 1:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					capIds[position]);
			break;
		case 2:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					earIds[position]);
			break;
		case 3:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					eyeIds[position]);
			break;
		case 4:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					faceIds[position]);
			break;
		case 5:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					hairIds[position]);
			break;
		case 6:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					headIds[position]);
			break;
		case 7:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					hornIds[position]);
			break;
		case 8:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					maskIds[position]);
			break;
		case 9:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					mouthIds[position]);
			break;
		case 10:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					mustacheIds[position]);
			break;
		case 11:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					noseIds[position]);
			break;
		case 12:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					pimpleIds[position]);
			break;
		case 13:
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					specsIds[position]);
			break;
		}
	}

    /**
     * Records the group and item for the new layer and creates it, unless a creation is already in
     * progress.
     */
    private void addSticker(int groupIndex, int itemIndex) {
        this.stickerItemIndex = itemIndex;
        this.stickerGroupIndex = groupIndex;
        // ignore new requests while a sticker is being added
        if (!fromList) {
            // Set before createSticker and cleared at its end, so a second call arriving during
            // the creation is ignored.
            fromList = true;
            createSticker();
            currentPage = PageState.stickerPage;
        }
    }

    /**
     * Turns baseBitmap into a new active layer on top of the canvas, resets the sliders and
     * applies them to it, and swaps the main bar for the sticker bars. The done bar stays hidden
     * until yes, no or Back ends the sticker session.
     */
    private void createSticker() {
        scaleMode = 0;
        // With resetSliders set, applyStickerAdjustments resets the sliders to their neutral values
        // for the new sticker.
        resetSliders = true;
        TransformImageView sticker = new TransformImageView(getApplicationContext());
        sticker.setImageBitmap(baseBitmap);
        sticker.setEnabled(true);
        if (canvasLayoutParams != null) {
            sticker.setLayoutParams(canvasLayoutParams);
        }
        sticker.active = true;
        sticker.groupIndex = stickerGroupIndex;
        sticker.itemIndex = stickerItemIndex;
        // Centres the sticker horizontally in canvasLayout and vertically in the space above the
        // options bar, canvasHeight minus optionsHeight, each offset by half the sticker's own
        // size.
        sticker.centerAt(canvasLayout.getWidth() / 2 - sticker.getWidth() / 2,
                (canvasHeight - optionsHeight) / 2 - sticker.getHeight() / 2);
        // currentIndex briefly points at the previous last sticker. applyStickerAdjustments then
        // moves it to the new one, so the add must come before that call.
        int count = stickers.size();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                stickers.get(index).setEnabled(false);
            }
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
        }
        canvasLayout.addView(sticker);
        stickers.add(sticker);
        applyStickerAdjustments();
        // With a layer on the canvas, the photo and background stop taking gestures.
        photoView.setOnTouchListener(null);
        backgroundView.setOnTouchListener(null);
        // The first sticker counts as the first tool use, so originalBitmap is captured here,
        // after the sticker has been added.
        if (firstRun) {
            originalBitmap = captureView(canvasLayout);
            firstRun = false;
        }
        resetStickerToolTints();
        bottomLayout2.startAnimation(slideTopInAnim);
        bottomLayout2.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(slideDownOutAnim);
        bottomLayout1.setVisibility(View.INVISIBLE);
        optionsLayout.startAnimation(swingAnim);
        optionsLayout.setVisibility(View.VISIBLE);
        undoButton.setAlpha(1.0f);
        undoButton.setClickable(true);
        // Clearing the guard lets the next list result add a sticker.
        fromList = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the last sticker and the sliders in step; the sticker stores the colour scales, the
     * brightness offset and the opacity. Nothing happens when there are no stickers or the last
     * one is inactive.
     */
    private void applyStickerAdjustments() {
        int count = stickers.size();
        if (count > 0) {
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
            return;
        }
        TransformImageView current = stickers.get(currentIndex);
        // Inactive layers are left as they are; only an active newest layer is synced and
        // re-rendered.
        if (current.active) {
            if (resetSliders) {
                // Neutral values: 128 on a color bar gives scale 1.0, 64 on the brightness bar
                // gives offset 0, and 255 on the opacity bar leaves alpha unchanged.
                redSeekBar.setProgress(128);
                greenSeekBar.setProgress(128);
                blueSeekBar.setProgress(128);
                brightnessSeekBar.setProgress(64);
                opacitySeekBar.setProgress(255);
                resetSliders = false;
            }
            // Reads the sticker into the sliders, the reverse of the branch below.
            if (isTouching) {
                redScale = current.redScale;
                greenScale = current.greenScale;
                blueScale = current.blueScale;
                brightnessOffset = current.brightness;
                int opacity = current.opacity;
                opacitySeekBar.setProgress(opacity);
                float brightnessProgress;
                // The bar shows offset + 64, capped at 100 when the offset is above 36: an offset
                // of 20 gives 84, an offset of 40 gives 100.
                if (brightnessOffset > 36.0f) {
                    brightnessProgress = 100.0f;
                    brightnessOffset = 100.0f;
                } else {
                    brightnessProgress = brightnessOffset + 64.0f;
                }
                brightnessSeekBar.setProgress((int) brightnessProgress);
                // Scales map back to the bars as scale * 128, so 1.5 gives 192.
                redSeekBar.setProgress((int) (redScale * 128.0f));
                greenSeekBar.setProgress((int) (greenScale * 128.0f));
                blueSeekBar.setProgress((int) (blueScale * 128.0f));
            } else {
                // Example: bars at brightness 100, red 192, green 128, blue 64 and opacity 200
                // give offset 36, scales 1.5, 1.0 and 0.5, and opacity 200; all of them are stored
                // on the sticker, where the "I" undo reads brightness and opacity back.
                brightnessOffset = brightnessSeekBar.getProgress() - 64.0f;
                redScale = redSeekBar.getProgress() / 128.0f;
                greenScale = greenSeekBar.getProgress() / 128.0f;
                blueScale = blueSeekBar.getProgress() / 128.0f;
                int opacity = opacitySeekBar.getProgress();
                current.redScale = redScale;
                current.greenScale = greenScale;
                current.blueScale = blueScale;
                current.brightness = brightnessOffset;
                current.opacity = opacity;
            }
            // Re-renders the sticker from baseBitmap with the values just synced.
            applyColorFilter();
        }
    }

    /**
     * Redraws baseBitmap through the colour matrix and the opacity mask into a new bitmap and sets
     * it on the layer at currentIndex. baseBitmap must be non-null here.
     */
    private void applyColorFilter() {
        // A mutable ARGB_8888 copy is made because a Canvas can only draw into a mutable bitmap.
        lastBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(lastBitmap);
        // per-channel scale plus a common brightness offset
        float[] array = {
                redScale, 0.0f, 0.0f, 0, brightnessOffset,
                0.0f, greenScale, 0.0f, 0, brightnessOffset,
                0.0f, 0.0f, blueScale, 0, brightnessOffset,
                0, 0, 0, 1, 0
        };

        // In this 4x5 row-major matrix each colour channel becomes its scale times the input plus
        // brightnessOffset, and alpha passes through. With red scale 1.5 and offset 36, a red of
        // 100 becomes 186; results are clamped to 255.
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(array);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawARGB(0, 0, 0, 0);
        // The filtered bitmap is drawn at identity, so the output keeps baseBitmap's size. The
        // DST_IN fill that follows scales every pixel's alpha by the fill's alpha, and only the
        // low eight bits of the opacity progress reach that alpha byte: 255 leaves alpha unchanged
        // and 128 roughly halves it.
        canvas.drawBitmap(baseBitmap, new Matrix(), paint);
        // apply the opacity slider as alpha mask
        canvas.drawColor((opacitySeekBar.getProgress() << 24) & 0xFF000000, PorterDuff.Mode.DST_IN);
        // Always writes to the sticker at currentIndex, so applyStickerAdjustments must set that
        // index before this runs.
        stickers.get(currentIndex).setImageBitmap(lastBitmap);
        System.gc();
    }

    /**
     * Puts a sticker's stored brightness offset and opacity back on their sliders, the reverse of
     * applyStickerAdjustments: the brightness bar shows the offset plus 64.
     */
    private void restoreAdjustments(int brightness, int opacity) {
        brightnessSeekBar.setProgress(brightness + 64);
        opacitySeekBar.setProgress(opacity);
    }

	/**
	 * Flip Bitmap vertically or horizontally
	 * 
	 * @param src
	 *            : input bitmap
	 * @param type
	 *            :1 - vertical 2 - horizontal
	 * @return the flipped bitmap, or null for an unknown type
	 */
	public Bitmap flipBitmap(Bitmap src, int type) {
		// preScale(-1, 1) mirrors across x = 0, and createBitmap with that matrix translates the
		// result back into place, so the output has the source's size.
		Matrix matrix = new Matrix();
		if (type == 1)
			matrix.preScale(1, -1);
		else if (type == 2)
			matrix.preScale(-1, 1);
		else
			return null;
		System.gc();
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

    /**
     * Removes every ImageView child except photoView and backgroundView. After each removal the
     * scan restarts from index 0, because removing a child shifts the ones after it; the loop ends
     * when a full scan removes nothing.
     */
    private void removeStickerViews(ViewGroup group) {
        boolean removed = false;
        while (!removed) {
            int count = group.getChildCount();
            int index = 0;
            while (index < count) {
                View v = group.getChildAt(index);
                if ((v instanceof ImageView) && v != photoView && v != backgroundView) {
                    group.removeView(v);
                    break;
                }
                index++;
            }
            if (index == count) {
                removed = true;
            }
        }
    }

    /**
     * Opens the text dialog with the default style and immediately pops up the text entry box over
     * it. The main bar and the done bar are hidden while it is open.
     */
    public void showTextDialog() {
        textColor = Color.WHITE;
        borderColor = Color.WHITE;
        shadowColor = Color.GRAY;
        shadowOffset = 0;
        borderWidth = 1;
        textAlpha = 1.0f;

        int count = stickers.size();
        // Only when isTouching is set does this move currentIndex to the newest layer.
        if (isTouching) {
            if (count > 0) {
                count--;
                currentIndex = count;
            } else {
                currentIndex = 0;
            }
        }
        doneLayout.setVisibility(View.INVISIBLE);
        bottomLayout1.startAnimation(slideDownOutAnim);
        bottomLayout1.setVisibility(View.INVISIBLE);
        // The dialog and the entry popup open together, and the preview is then drawn from
        // whatever canvasView.text already holds, which after a "T" undo is the old label.
        textDialog.show();
        showTextInputDialog();
        updateTextPreview();
    }

    /**
     * Does nothing until the preview exists and has text; otherwise it pushes the whole current
     * style to the preview and redraws it.
     */
    private void updateTextPreview() {
        if (canvasView != null && canvasView.text != null) {
            canvasView.setTextStyle(canvasView.text, textTypeface, textColor, shadowColor, borderColor, borderWidth, shadowOffset, textAlpha);
            canvasView.invalidate();
        }
    }

    /**
     * Builds a fresh small dialog on each call with an EditText and OK and close buttons, both
     * tinted with the default colour. It can be cancelled by Back or an outside touch, which, like
     * close, leaves the text as it was.
     */
    private void showTextInputDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog.setContentView(vi.inflate(R.layout.edittext, null));

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final EditText edittext = (EditText) dialog.findViewById(R.id.edittext);
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close);

        okButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        closeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The entered text replaces canvasView.text even when empty, and the preview is
                // restyled with it; the OK button of the text dialog rejects an empty string.
                canvasView.text = edittext.getText().toString();
                updateTextPreview();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Font picks are ignored until text exists. Otherwise the typeface is loaded from the asset
	 * path at the given index and the preview is restyled.
	 */
	@Override
	public void onFontSelected(int position) {
		if (canvasView == null || canvasView.text == null)
			return;
		// A new Typeface is created from the asset on every pick; position must be a valid index
		// into fontPaths.
		textTypeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);
		updateTextPreview();

	}

    /**
     * Gives every tool button its default tint at start; each group has its own reset helper,
     * which tool handlers call before tinting the pressed button.
     */
    private void tintAllButtons() {
        resetMainToolTints();
        resetStickerToolTints();
        resetScaleToolTints();
        resetWarpToolTints();
        resetTextToolTints();
        resetEraserToolTints();
        resetPaintToolTints();
    }

    /**
     * Same pattern for every group below: each button's drawable gets the default colour through
     * SRC_ATOP, and the caller then tints only the pressed button with clickColor, so one button
     * per group shows as selected.
     */
    private void resetPaintToolTints() {
        paintOkButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintColorButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintBrushSizeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintUndoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintRedoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintOpacityButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetEraserToolTints() {
        eraserBrushSizeButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraserResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraserBackButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetTextToolTints() {
        textEditButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textBorderButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textOpacityButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textShadowButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textFontButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textColorButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetWarpToolTints() {
        warpClockwiseButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpAntiClockwiseButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpZoomOutButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpZoomInButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpDiscardButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetScaleToolTints() {
        horizontalButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        verticalButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        equalButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        scaleResetButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        scaleCancelButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetStickerToolTints() {
        scaleButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        flipButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        colorButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        brightButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        opacityButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        eraserButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void resetMainToolTints() {
        itemsButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        paintButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        textButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        warpButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
        undoButton.getDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.deafaltColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Called through ClassicView's back-key listener and routed to the same handler as the system
     * Back key.
     */
    @Override
    public void onBack() {
        handleBackPress();
    }

	/**
	 * Undoes one level of navigation based on currentPage. Top-level tool pages return to homePage
	 * and restore the main bar, sub-panels return to their parent page, and homePage leaves the
	 * activity.
	 */
	private void handleBackPress() {
		int count;
		
		switch (currentPage) {
		// Back from the sticker tools discards the newest layer, as the no button does, closes
		// every sticker panel and returns home.
		case stickerPage:
			doneLayout.setVisibility(View.VISIBLE);
			try {
				count = stickers.size();
				if (count > 0) {
					canvasLayout.removeView(stickers.remove(count - 1));
					count = stickers.size();
					if (count > 0) {
						currentIndex = count - 1;
					} else {
						currentIndex = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
					opacitySeekbarLayout.startAnimation(slideOutAnim);
					opacitySeekbarLayout.setVisibility(View.INVISIBLE);
				}
				if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
					seekbarTopLayout.startAnimation(slideOutAnim);
					seekbarTopLayout.setVisibility(View.INVISIBLE);
				}
				if (rgbSeekbarLayout.getVisibility() == View.VISIBLE) {
					rgbSeekbarLayout.startAnimation(slideOutAnim);
					rgbSeekbarLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			resetMainToolTints();
			bottomLayout1.startAnimation(slideTopInAnim);
			bottomLayout1.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(layoutDownAnim);
			optionsLayout.setVisibility(View.INVISIBLE);
			bottomLayout2.startAnimation(slideOutAnim);
			bottomLayout2.setVisibility(View.INVISIBLE);
			// The undo button is enabled only when historyTags is non-empty.
			if (historyTags.size() > 0) {
				undoButton.setAlpha(1f);
				undoButton.setClickable(true);

			} else {
				undoButton.setAlpha(0.5f);
				undoButton.setClickable(false);
			}
			lastBitmap = null;
			currentPage = PageState.homePage;
			break;
		// On the home page Back leaves through the default handling, and colorTouched is cleared.
		case homePage:
			super.onBackPressed();
			colorTouched = false;
			break;
		// Leaves scale mode by putting stickerMatrix back on the newest sticker, which discards
		// the scaling.
		case stickerScalePage:
			scaleOptionsLayout.startAnimation(slideDownOutAnim);
			scaleOptionsLayout.setVisibility(View.INVISIBLE);
			resetStickerToolTints();
			bottomLayout2.startAnimation(slideTopInAnim);
			bottomLayout2.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(swingAnim);
			optionsLayout.setVisibility(View.VISIBLE);
			scaleMode = 0;
			count = stickers.size();
			if (count > 0) {
				stickers.get(count - 1).setImageMatrix(stickerMatrix);
				stickers.get(count - 1).invalidate();
				currentIndex = count - 1;
			} else {
				currentIndex = 0;
			}
			currentPage = PageState.stickerPage;
			break;
		// Leaves the text dialog without committing; after a "T" undo the newest layer, the one
		// being re-edited, is removed from the list and the canvas.
		case textPage:
			textDialog.dismiss();
			resetMainToolTints();
			bottomLayout1.startAnimation(slideTopInAnim);
			bottomLayout1.setVisibility(View.VISIBLE);
			doneLayout.setVisibility(View.VISIBLE);
			scaleMode = -1;
			try {
				count = stickers.size();
				if (undoInProgress && count > 0) {
					canvasLayout.removeView(stickers.remove(count - 1));
					count = stickers.size();
					if (count > 0) {
						currentIndex = count - 1;
					} else {
						currentIndex = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			undoInProgress = false;
			isTouching = false;
			count = stickers.size();
			if (count > 0) {
				currentIndex = count - 1;
				try {
					stickers.get(currentIndex).setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				currentIndex = 0;
			}
			if (historyTags.size() > 0) {
				undoButton.setAlpha(1f);
				undoButton.setClickable(true);
			} else {
				undoButton.setAlpha(0.5f);
				undoButton.setClickable(false);
			}
			lastBitmap = null;
			currentPage = PageState.homePage;
			break;
		// Leaving paint drops the DrawView and both stroke lists without rendering, so strokes not
		// committed with OK are lost.
		case paintPage:
			doneLayout.setVisibility(View.VISIBLE);
			paintLayout.removeAllViews();
			drawView = null;
			DrawView.undoStrokes.clear();
			DrawView.redoStrokes.clear();
			paintOptionsLayout.startAnimation(slideDownOutAnim);
			paintOptionsLayout.setVisibility(View.INVISIBLE);
			paintLayout.setVisibility(View.INVISIBLE);
			resetMainToolTints();
			bottomLayout1.startAnimation(slideTopInAnim);
			bottomLayout1.setVisibility(View.VISIBLE);
			if (brushSizeLayout.getVisibility() == View.VISIBLE) {
				brushSizeLayout.startAnimation(slideOutAnim);
				brushSizeLayout.setVisibility(View.INVISIBLE);
			}
			if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
				brushOpacityLayout.startAnimation(slideOutAnim);
				brushOpacityLayout.setVisibility(View.INVISIBLE);
			}
			if (paintColorLayout.getVisibility() == View.VISIBLE) {
				paintColorLayout.startAnimation(slideOutAnim);
				paintColorLayout.setVisibility(View.INVISIBLE);
			}
			currentPage = PageState.homePage;
			break;
		// Leaving warp discards it: the background keeps its old bitmap and the layer views
		// removed at warp start go back on the canvas.
		case warpPage:
			doneLayout.setVisibility(View.VISIBLE);
			warpActive = false;
			if (warpRadiusSeekBar.getVisibility() == View.VISIBLE) {
				warpRadiusSeekBar.startAnimation(slideOutAnim);
				warpRadiusSeekBar.setVisibility(View.INVISIBLE);
			}
			// Any warp views are dropped and imageMatrix is reset before the stickers are put back.
			warpLayout.removeAllViews();
			imageMatrix.reset();
			warpToolsLayout.startAnimation(slideDownOutAnim);
			warpToolsLayout.setVisibility(View.INVISIBLE);
			warpSeekbarLayout.startAnimation(slideOutAnim);
			warpSeekbarLayout.setVisibility(View.INVISIBLE);
			resetMainToolTints();
			bottomLayout1.startAnimation(slideTopInAnim);
			bottomLayout1.setVisibility(View.VISIBLE);
			count = stickers.size();
			for (int i = 0; i < count; i++) {
				try {
					canvasLayout.addView(stickers.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (historyTags.size() <= 0) {
				undoButton.setClickable(false);
				undoButton.setAlpha(0.5f);
			} else {
				undoButton.setClickable(true);
				undoButton.setAlpha(1f);
			}
			currentPage = PageState.homePage;
			break;
		// Abandons the erase without applying it: the EraserView and erase layer go, the sticker
		// shows again, and the sticker bars return.
		case stickerErasePage:
			currentPage = PageState.stickerPage;
			try {
				eraseLayout.removeView(eraseView);

			} catch (Exception e) {
				e.printStackTrace();
			}

			count = stickers.size();
			if (count > 0) {
				currentIndex = count - 1;
			} else {
				currentIndex = 0;
			}
			try {
				stickers.get(currentIndex).setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (eraseOptionsLayout.getVisibility() == View.VISIBLE) {
				eraseOptionsLayout.startAnimation(slideDownOutAnim);
				eraseOptionsLayout.setVisibility(View.INVISIBLE);
			}
			if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
				opacitySeekBar.setVisibility(View.VISIBLE);
			}
			if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
				brightnessSeekBar.setVisibility(View.VISIBLE);
			}
			if (yesButton.getVisibility() == View.INVISIBLE) {
				yesButton.setVisibility(View.VISIBLE);
			}
			if (noButton.getVisibility() == View.INVISIBLE) {
				noButton.setVisibility(View.VISIBLE);
			}
			if (blueSeekBar.getVisibility() == View.INVISIBLE) {
				blueSeekBar.setVisibility(View.VISIBLE);
			}
			if (greenSeekBar.getVisibility() == View.INVISIBLE) {
				greenSeekBar.setVisibility(View.VISIBLE);
			}
			if (redSeekBar.getVisibility() == View.INVISIBLE) {
				redSeekBar.setVisibility(View.VISIBLE);
			}
			optionsLayout.startAnimation(swingAnim);
			optionsLayout.setVisibility(View.VISIBLE);
			resetStickerToolTints();
			bottomLayout2.startAnimation(slideTopInAnim);
			bottomLayout2.setVisibility(View.VISIBLE);
			try {
				canvasLayout.removeView(eraseLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Closes the RGB panel and returns to stickerPage; the sticker keeps the colours already
		// applied.
		case stickerColor:
			rgbSeekbarLayout.startAnimation(slideOutAnim);
			rgbSeekbarLayout.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(swingAnim);
			optionsLayout.setVisibility(View.VISIBLE);
			currentPage = PageState.stickerPage;
			break;
		// Closes the brightness panel, gives the sticker its full canvas layout back and returns
		// to stickerPage.
		case stickerBright:
			seekbarTopLayout.startAnimation(slideOutAnim);
			seekbarTopLayout.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(swingAnim);
			optionsLayout.setVisibility(View.VISIBLE);
			try {
				if (canvasLayoutParams != null) {
					stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentPage = PageState.stickerPage;
			break;
		case stickerOpacity:
			opacitySeekbarLayout.startAnimation(slideOutAnim);
			opacitySeekbarLayout.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(swingAnim);
			optionsLayout.setVisibility(View.VISIBLE);
			try {
				if (canvasLayoutParams != null) {
					stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentPage = PageState.stickerPage;
			break;
		// Text sub-panels slide out and return to textPage; the dialog stays open.
		case textFontPage:
			fontLayout.startAnimation(slideOutAnim);
			fontLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textBorderPage:
			textBorderLayout.startAnimation(slideOutAnim);
			textBorderLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textShadowPage:
			textShadowLayout.startAnimation(slideOutAnim);
			textShadowLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textOpacityPage:
			textOpacityLayout.startAnimation(slideOutAnim);
			textOpacityLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;				

		// Paint sub-panels slide out and return to paintPage; painting continues.
		case paintOpacity:
			brushOpacityLayout.startAnimation(slideOutAnim);
			brushOpacityLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
		case paintColor:
			paintColorLayout.startAnimation(slideOutAnim);
			paintColorLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
		case paintBrushSize:
			brushSizeLayout.startAnimation(slideOutAnim);
			brushSizeLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
			
			
		case textColorPage:
			textColorLayout.startAnimation(slideOutAnim);
			textColorLayout.setVisibility(View.INVISIBLE);

			currentPage = PageState.textPage;
			break;

		}
		System.gc();

	}

	/**
	 * Draws a view into a new ARGB_8888 bitmap of its measured size. It returns null for a null
	 * view or when creating or drawing the bitmap throws; the failure is only logged.
	 */
	public static Bitmap captureView(View callerView) {
		Bitmap screenShot = null;

		try {
			if (callerView != null) {

				// The view must have been measured; a zero width or height makes createBitmap
				// throw, which is caught and gives null.
				screenShot = Bitmap.createBitmap(callerView.getMeasuredWidth(),
						callerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(screenShot);

				callerView.draw(canvas);

			}
		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
					+ e.getMessage());

		}

		System.gc();

		return screenShot;
	}

    /**
     * Runs the same creation steps as createSticker when an animation this activity listens to
     * starts. The closing steps of createSticker, clearing fromList and hiding the done bar,
     * happen in onAnimationEnd instead.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        scaleMode = 0;
        resetSliders = true;
        TransformImageView sticker = new TransformImageView(getApplicationContext());
        sticker.setImageBitmap(baseBitmap);
        sticker.setEnabled(true);
        if (canvasLayoutParams != null) {
            sticker.setLayoutParams(canvasLayoutParams);
        }
        sticker.active = true;
        sticker.groupIndex = stickerGroupIndex;
        sticker.itemIndex = stickerItemIndex;
        sticker.centerAt(canvasLayout.getWidth() / 2 - sticker.getWidth() / 2,
                (canvasHeight - optionsHeight) / 2 - sticker.getHeight() / 2);
        int count = stickers.size();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                stickers.get(index).setEnabled(false);
            }
            currentIndex = count - 1;
        } else {
            currentIndex = 0;
        }
        canvasLayout.addView(sticker);
        stickers.add(sticker);
        applyStickerAdjustments();
        photoView.setOnTouchListener(null);
        backgroundView.setOnTouchListener(null);
        if (firstRun) {
            originalBitmap = captureView(canvasLayout);
            firstRun = false;
        }
        resetStickerToolTints();
        bottomLayout2.startAnimation(slideTopInAnim);
        bottomLayout2.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(slideDownOutAnim);
        bottomLayout1.setVisibility(View.INVISIBLE);
        optionsLayout.startAnimation(swingAnim);
        optionsLayout.setVisibility(View.VISIBLE);
        undoButton.setAlpha(1.0f);
        undoButton.setClickable(true);
    }

    /**
     * Finishes the creation begun in onAnimationStart: the guard is cleared and the done bar
     * hidden.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        fromList = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

	/**
	 * Sticker gesture handler. One finger drags and two fingers pinch-scale and rotate imageMatrix,
	 * and the result is set on the touched ImageView. MOVE always rebuilds from savedMatrix, so
	 * each step applies the total change since the gesture began rather than adding up small
	 * per-event deltas.
	 */
	public class ImageTouchListener implements View.OnTouchListener {

		/**
		 * Gesture state: NONE after a finger lifts, DRAG after the first finger goes down, ZOOM
		 * once a second finger joins.
		 */
		int mode = NONE;
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		/**
		 * Angle of the line between the two fingers when the second one went down; the rotation
		 * during a pinch is the current angle minus this.
		 */
		float oldAngle = 0f;
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		/**
		 * Non-null only during a two-finger gesture, so rotation is applied only then.
		 */
		float[] lastEvent = null;
		float degree = 0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every layer gets the raw event first, whatever this listener does with it
			// afterwards.
			int count = stickers.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					stickers.get(i).onTouchEvent(event);
				}
				currentIndex = count - 1;
			} else {
				currentIndex = 0;
			}
			ImageView imageView = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// DOWN snapshots the matrix and the touch point; each move then translates from
				// that snapshot by the total finger offset.
				savedMatrix.set(imageMatrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				lastEvent = null;
				break;
			// A second finger switches to ZOOM and records the starting distance, midpoint and
			// angle, again snapshotting the matrix.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				savedMatrix.set(imageMatrix);

				midpoint(mid, event);

				mode = ZOOM;

				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				oldAngle = getAngle(event);

				break;
			// Lifting one finger ends the gesture; the finger left down does nothing until a new
			// DOWN starts a drag.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				lastEvent = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y); // move the sticker by the drag offset
				} else if (mode == ZOOM) {
					// pinch zooming
					if (event.getPointerCount() == 2) {
						float newDist = spacing(event);
						imageMatrix.set(savedMatrix);
						// When the fingers are 10 px apart or less the scale is skipped and only
						// rotation applies. Example: fingers 100 px apart at the start and 200 px
						// now give a factor of 2.0 about the midpoint.
						if (newDist > 10f) {
							float scale = (newDist / oldDist);

							// 0 scales both axes, 1 only x, 2 only y
							if (scaleMode == 0) {
								imageMatrix.postScale(scale, scale, mid.x, mid.y);
							} else if (scaleMode == 1) {
								imageMatrix.postScale(scale, 1, mid.x, mid.y);
							} else if (scaleMode == 2) {
								imageMatrix.postScale(1, scale, mid.x, mid.y);
							}
						}
						if (lastEvent != null) {
							degree = getAngle(event);
							float rotation = degree - oldAngle;
							// Rotation is about the view's centre, not the finger midpoint used
							// for scaling.
							imageMatrix.postRotate(rotation, v.getMeasuredWidth() / 2,
									v.getMeasuredHeight() / 2);
						}

					}
				}
				break;
			}

			// The matrix is set on the view for every event, including ones that changed nothing
			// such as UP.
			imageView.setImageMatrix(imageMatrix);
			return true;
		}

		/**
		 * atan2 of the vector from the second pointer to the first, in degrees from -180 to 180.
		 */
		private float getAngle(MotionEvent event) {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}

		/**
		 * Straight-line distance between the first two pointers.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Writes the midpoint of the first two pointers into point, reusing the caller's object.
		 */
		private void midpoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

	}

	/**
	 * Preview of the eraser brush in the size dialog: an inner-blurred black disc, a white radial
	 * gradient disc and a red outline, all centred and sized from eraserSize and eraserSoftness.
	 */
	class CircleOverlayView extends View {
		private Paint strokePaint;
		private Paint gradientPaint;
		private Paint blurPaint;
		private int viewWidth;
		private int viewHeight;

		public CircleOverlayView(Context context) {
			super(context);
			strokePaint = new Paint();
			strokePaint.setColor(Color.RED);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(3);
			strokePaint.setAntiAlias(true);
			gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			gradientPaint.setStyle(Paint.Style.FILL);
			gradientPaint.setStrokeWidth(3);
			gradientPaint.setColor(Color.WHITE);
			blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			blurPaint.setStyle(Paint.Style.FILL);
			blurPaint.setColor(0x80FFFFFF);
		}

		/**
		 * Sets the paint to black as well, replacing any colour set just before this call.
		 */
		void applyInnerBlur(float radius) {
			blurPaint.setColor(Color.BLACK);
			blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
		}

		/**
		 * Fully white up to half the radius, half transparent at 80 percent and clear at the edge;
		 * CLAMP keeps the clear edge colour beyond the radius.
		 */
		void applyRadialGradient(float radius) {
			int[] colors = { 0xFFFFFFFF, 0xFFFFFFFF, 0x80FFFFFF, 0x00FFFFFF };
			float[] stops = { 0.0f, 0.5f, 0.8f, 1.0f };
			RadialGradient gradient = new RadialGradient(viewWidth / 2, viewHeight / 2,
					radius, colors, stops, Shader.TileMode.CLAMP);
			gradientPaint.setShader(gradient);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The size is read from the canvas on each draw, so the circles always centre on the
			// current view.
			this.viewWidth = canvas.getWidth();
			this.viewHeight = canvas.getHeight();
			float radius = 0;
			// The base radius is half the larger side minus 5, using integer division. For
			// example, a 400x300 view with eraserSize 50 gives 195, then 97.5. With softness
			// 50 the gradient radius is 50*97.5/150 + 97.5 = 130. Softness 100 makes it equal to
			// the radius, and softness 0 makes it 5/3 of the radius.
			if (viewWidth > viewHeight) {
				radius = (viewWidth / 2) - 5;
			} else {
				radius = (viewHeight / 2) - 5;
			}
			radius = (radius * eraserSize) / 100;
			// softer brushes get a wider gradient
			float gradientRadius = (100 - eraserSoftness) * radius / 150 + radius;

			// A gradient radius of zero or less is raised to 1, since RadialGradient needs a
			// positive radius.
			if (gradientRadius <= 0) {
				gradientRadius = 1;
			}
			blurPaint.setColor(0x80FFFFFF);
			// The three circles are drawn in this order, the blurred disc first, the gradient over
			// it and the outline on top, all with the same radius.
			applyInnerBlur(radius);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius,
					blurPaint);
			applyRadialGradient(gradientRadius);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius,
					gradientPaint);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius,
					strokePaint);
		}
	}
}
