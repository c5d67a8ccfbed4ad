package com.velradex.photo.pix.funny_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.velradex.photo.pix.discreteseekbar.DiscreteSeekBar;
import com.velradex.photo.pix.photo_grid_maker.MetaballDialog;
import com.velradex.photo.pix.utilities.ClassicView;
import com.velradex.photo.pix.utilities.FontAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity acts as its own listener for animation events, back-key events from ClassicView and
 * font choices from FontAdapter.
 */
public class FunnyMainActivity extends Activity
        implements Animation.AnimationListener, ClassicView.KeyBackListener,
        FontAdapter.FontSelectListener {

    /**
     * This is a non-static inner class, so each holder also keeps a reference to its activity
     * instance. matrixHistory stores these holders one per entry.
     */
    class MatrixHolder {
        Matrix matrix;
    }

    /**
     * This lists the editor screens and sub-panels the activity can be on. currentPage holds the
     * active one and starts at homePage.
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
     * These buttons are static, so they are shared across all instances of this activity. Each one
     * refers to whatever view was assigned last.
     */
    protected static ImageButton paintUndoButton;
    protected static ImageButton paintRedoButton;
    protected static ImageButton paintResetButton;
    protected static ImageButton paintButton2;
    protected static ImageButton eraseToolButton;
    protected static ImageButton effectButton;
    protected static ImageButton brightToolButton;
    /**
     * selectedIndex starts at -1, which is outside any valid list index. It is public and static,
     * so any class can read or change it.
     */
    public static int selectedIndex = -1;
    public static int brushOpacity = 100;
    public static int brushOpacity2 = 255;
    /**
     * These three arrays are static and each holds 882 floats. They are shared by every instance
     * of the activity and keep their contents between instances in the same process. Code that
     * indexes them must stay within 0..881.
     */
    protected static float[] meshOffsetX = new float[882];
    protected static float[] greenCurve = new float[882];
    protected static float[] blueCurve = new float[882];
    public static double scaleFactor = 70.0;
    static int pendingCount = 0;
    static int frameCount = 0;
    protected static float brushSoftness = 50.0f;
    protected static int brushSizePercent = 50;
    private ImageView photoView;
    private ImageView backgroundView;
    private ArrayList<TransformImageView> stickers;
    private ArrayList<String> historyTags;
    private Bitmap photoBitmap;
    private ArrayList<MatrixHolder> matrixHistory;
    private WarpView undoManager;
    private LinearLayout seekbarTopLayout;
    private RelativeLayout optionsLayout;
    private RelativeLayout canvasLayout;
    private RelativeLayout paintLayer;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout1;
    private int screenWidth;
    private int screenHeight;
    private int canvasWidth;
    private int canvasHeight;
    private int bottomInset;
    private int bottomHeight;
    private ImageButton backButton;
    private Animation slideInAnimation;
    private Animation layoutDownAnim;
    private Animation fadeAnimation;
    private LinearLayout bottomBar;
    private ImageButton scaleButton, horizontalButton, negativeButton, equalButton, invertButton, colorButton;
    private ImageButton eraserBrushSizeButton, eraseButton, eraserBackButton;
    private RelativeLayout eraserLayout;
    private LinearLayout warpPanel;
    private ImageButton undoButton2, redoButton2;
    private ImageButton sizeButton, spacingButton, alignButton, colorButton2;
    private LinearLayout opacityLayout, brushSizeLayout;
    private DiscreteSeekBar brushOpacitySeekBar;
    private ImageButton rotateButton, itemsButton, opacityButton, paintButton, confirmButton, blurButton, colorButton3;
    private Button okButton, cancelButton;
    private Bitmap baseBitmap;
    private RelativeLayout.LayoutParams fullLayoutParams, canvasLayoutParams;
    private RelativeLayout.LayoutParams opacityLayoutParams, paintParams;
    private int changeCount;

    private DiscreteSeekBar brightnessSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    private float redScale, greenScale, blueScale;
    private RelativeLayout.LayoutParams cropParams;
    private Animation slideInAnim;

    private ImageButton fontButton2, borderButton, shadowButton, opacityButton2, colorButton4, fontSizeButton;
    private LinearLayout fontPanel, alignPanel, borderPanel, shadowPanel, opacityPanel;
    private Typeface fontTypeface;
    private Animation smoothZoomAnimation;
    private Animation smoothBounceAnimation;

    private ImageButton undoButton, redoButton;
    private LinearLayout paintOptionsLayout;
    private DiscreteSeekBar brushSizeBar;
    private RelativeLayout warpLayer;
    private LinearLayout colorPanel;
    private RelativeLayout paintCanvasLayout;
    private LinearLayout backgroundPanel, moreToolsPanel;
    private DrawView drawView;
    private LinearLayout doneLayout;
    private DiscreteSeekBar brushOpacitySeekBar2;
    private LinearLayout brushOpacityLayout, brushPanel;

    private int lastPage;
    private int pendingPage;
    private ClassicView canvasView;
    private Dialog textDialog;

    private String pendingPath;
    private int selectionIndex;
    private boolean colorTouched;
    private MetaballDialog photoGridMaker;
    protected boolean colorPanelOpen;
    protected int frameIndex;
    protected RelativeLayout.LayoutParams opacityLayoutParams2;
    protected int eraseCount;
    protected EraserView eraseView;
    protected int activeIndex;
    protected CircleOverlayView canvas;
    private boolean imageLoaded = false;
    private Bitmap sourceBitmap = null;
    private Bitmap tempBitmap = null;
    private Matrix photoMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private float contrastValue = 50.0f;
    private boolean isTouching = false;
    private int currentIndex = 0;
    private boolean isAnimating = false;
    private Matrix stickerMatrix = new Matrix();
    private boolean firstRun = true;
    private boolean isProcessing = false;
    private int requestCode = 777;
    /**
     * This is public, so code outside the activity can read and change which page is current.
     */
    public PageState currentPage = PageState.homePage;
    /**
     * These paths are relative to the app's assets. Each entry must match its file name exactly,
     * including case and spaces. fontIndex is a position in this array and starts at -1, which is
     * outside any valid index.
     */
    private String[] fontPaths = {"fonts/Adler.ttf", "fonts/BLKCHCRY.TTF", "fonts/earwig factory rg.ttf",
            "fonts/good times rg.ttf", "fonts/HOMOARAK.TTF", "fonts/MetalMacabre.ttf", "fonts/njnaruto.ttf",
            "fonts/Precious.ttf", "fonts/Quikhand.ttf", "fonts/SCRIPALT.ttf", "fonts/SCRIPTIN.ttf",
            "fonts/sofachrome rg.ttf", "fonts/sofachrome rg it.ttf", "fonts/still time.ttf"};
    private int fontIndex = -1;
    private int selectedText = 0;
    private int borderColor = 0;
    private int borderWidth = 1;
    private int colorIndex = 0;
    private float scaleRatio = 1.0f;

    // Sticker drawables, one array per sticker category
    private Integer[] headIds = {com.velradex.photo.pix.R.drawable.head_1, com.velradex.photo.pix.R.drawable.head_2,
            com.velradex.photo.pix.R.drawable.head_3, com.velradex.photo.pix.R.drawable.head_4,
            com.velradex.photo.pix.R.drawable.head_5, com.velradex.photo.pix.R.drawable.head_6,
            com.velradex.photo.pix.R.drawable.head_7, com.velradex.photo.pix.R.drawable.head_8};
    /**
     * Every category array holds exactly eight drawables in suffix order, so index 0..7 selects
     * images _1.._8. Any code that picks from a category relies on that length.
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
     * Returns the clockwise angle, always 0, 90, 180 or 270, that the EXIF orientation tag of the
     * file at imagePath asks for. imageUri is only passed to notifyChange, and the tag is read
     * from the path. Every failure, including a null context or path, an unreadable file or a
     * missing tag, gives 0, so callers always get a usable angle and cannot tell "no rotation"
     * from "could not read".
     */
    public int getExifRotation(Context context, Uri imageUri, String imagePath) {
        int rotation = 0;
        try {
            // This runs inside the try before the file is opened. If it throws, the EXIF read is
            // skipped and the method returns 0.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // ORIENTATION_NORMAL is the default when the tag is absent, so untagged images give 0
            // rather than an error.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            // Only the three pure rotations are mapped. The mirrored orientations
            // (FLIP_HORIZONTAL, FLIP_VERTICAL, TRANSPOSE, TRANSVERSE) fall through and return 0,
            // so their flip and any rotation they imply are ignored. For example,
            // ORIENTATION_ROTATE_270 gives 270, while TRANSVERSE gives 0.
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

}
