package com.velradex.photo.pix.funny_photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose image is placed only through imageMatrix: one finger drags it, two fingers scale
 * and rotate it.
 */
public class TransformImageView extends ImageView{
	protected Bitmap bitmap;

	protected boolean active = false;
	public int itemIndex = -1;
	public Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix lastMatrix = new Matrix();
	public int mode;
	public String label = "";
	public int groupIndex = -1;
	public float brightness;
	protected float redScale = 1.f;
	protected float greenScale = 1.f;
	protected float blueScale = 1.f;
	protected boolean locked = false;
	private final int MODE_NONE = 0;
	private final int MODE_DRAG = 1;
	private final int MODE_ZOOM = 2;

	private int touchMode = MODE_NONE;

	private float startRotation = 0f;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float startDistance = 1f;
	private float[] pinchCoords = null;

	private Paint fillPaint;
	private Paint strokePaint;
	private int strokeWidth;

	private boolean enabled;
	private boolean highlight;

	public TransformImageView(Context context) {
		super(context);
		setFocusable(true);
		// MATRIX scale type is required, otherwise setImageMatrix has no effect on how the image
		// is drawn.
		setScaleType(ImageView.ScaleType.MATRIX);
		setEnabled(true);
		// Field initializers run before this body, so initPaints sees alpha 1.0, fillColor white and
		// strokeWidth 0 (a hairline stroke).
		initPaints();
	}
	void initPaints() {
		setAlpha(alpha);

		fillPaint = new Paint();

		fillPaint.setTypeface(typeface);
		fillPaint.setColor(fillColor);
		fillPaint.setTextSize(100F);
		fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, shadowColor);

		strokePaint = new Paint();
		strokePaint.setTypeface(typeface);
		strokePaint.setTextSize(100F);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(android.graphics.Paint.Style.STROKE);

		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setShadowLayer(0.0F, 0.0F, 0.0F, shadowColor);
	}
	private int imageWidth;
	private int imageHeight;
	private int posX;
	private int posY;

	public int opacity = 1;
	private int shadowColor = 0;
	int fillColor = Color.WHITE;
	private Typeface typeface;

	private int strokeColor = 1;
	private float alpha = 1.0F;
	@Override
	public void setImageBitmap(Bitmap bm) 
	{
		bitmap = bm;

		super.setImageBitmap(bitmap);

		// bm must not be null; the size is kept for centerAt and centerImage.
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
	}
	@Override
	public Bitmap getDrawingCache()
	{
		return super.getDrawingCache();
	}
	@Override
	public void buildDrawingCache()
	{
		super.buildDrawingCache();
	}
	Bitmap getBitmap()
	{
		// The output is the box the matrix maps the bitmap to, e.g. 200x100 with scales 1.5 and 2
		// gives 300x200, and a turn of 90 degrees swaps the sides.
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		imageMatrix.mapRect(bounds);

		Bitmap b = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);

		// The box is moved to the origin for drawing and then put back, so scale and rotation
		// stay in the matrix.
		float oposX = bounds.left;
		float oposY = bounds.top;

		imageMatrix.postTranslate(-oposX, -oposY);
		
		c.setMatrix(imageMatrix);
		c.drawBitmap(bitmap, 0,0, null);

		imageMatrix.postTranslate(oposX, oposY);

		return b;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		super.onTouchEvent(event);

		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			// Every MOVE rebuilds from savedMatrix, so offsets are measured from the gesture start
			// and never accumulate.
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = MODE_DRAG;
			pinchCoords = null;

		}
		break;

		case MotionEvent.ACTION_POINTER_DOWN://when second finger press 
		{
			// Spacing, midpoint and angle all use pointers 0 and 1 only.
			startDistance = calcSpacing(event);
			savedMatrix.set(imageMatrix);
			calcMidPoint(midPoint, event);
			touchMode = MODE_ZOOM;
			// Record the positions of the two pointers
			pinchCoords = new float[4];
			pinchCoords[0] = event.getX(0);
			pinchCoords[1] = event.getX(1);
			pinchCoords[2] = event.getY(0);
			pinchCoords[3] = event.getY(1);
			startRotation = calcAngle(event);
		}
		break;


		case MotionEvent.ACTION_POINTER_UP://when second finger remove from screen
		{
			// Lifting either finger ends the gesture; moves with the remaining finger do nothing
			// until a new ACTION_DOWN.
			touchMode = MODE_NONE;
			pinchCoords = null;

		}
		break;
		case MotionEvent.ACTION_MOVE: 
		{
			if (touchMode == MODE_DRAG) 
			{
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

				// Only drag results are kept here; restoreLastMatrix returns to the last drag,
				// without any later zoom or rotation.
				lastMatrix.set(imageMatrix);
			}
			else if (touchMode == MODE_ZOOM && event.getPointerCount() == 2) 
			{
				float endDistance = calcSpacing(event);// between first and second finger

				imageMatrix.set(savedMatrix);
				// Below 10 px of spacing the image stays at its gesture-start scale rather than
				// shrinking to nearly nothing, e.g. 200 to 5 px would be 0.025.
				if (endDistance > 10f)
				{
					float scale = (endDistance / startDistance);// setting the scaling of the matrix 
					// scaleMode 0 scales both axes, 1 only X, 2 only Y; any other value does
					// not scale.
					if(FunnyMainActivity.scaleMode == 0)
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					else if(FunnyMainActivity.scaleMode == 1)
					imageMatrix.postScale(scale, 1, midPoint.x, midPoint.y);
					else if(FunnyMainActivity.scaleMode == 2)
						imageMatrix.postScale(1, scale, midPoint.x, midPoint.y);
				}
				if(pinchCoords != null)
				{
					// Rotation is about the view centre, not the finger midpoint; fingers turning
					// from 0° to 30° rotate the image 30°.
					float newRot = calcAngle(event);
					float deltaRotation = newRot - startRotation;
					// Add in the rotation delta:
					imageMatrix.postRotate(deltaRotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2); 
				}
			}
		}

		break;
		default:
			break;
		}

		// The matrix is applied even when the view is disabled.
		setImageMatrix(imageMatrix);

		if (enabled)
			invalidate();

		// Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
		return enabled;
	}

  

	@Override
	public void setEnabled(boolean flag) {
		// Only the local flag changes; View's own enabled state is left as it was.
		enabled = flag;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	public void restoreLastMatrix()
	{
		imageMatrix.set(lastMatrix);
		setImageMatrix(imageMatrix);
	}
	void centerAt(int x, int y) 
	{
		// Integer division: a 301 px wide image centred at x 500 is translated to 350. This also
		// drops any scale or rotation.
		imageMatrix.setTranslate(x - imageWidth / 2, y - imageHeight / 2);
		posX = x;
		posY = y;
		setImageMatrix(imageMatrix);
	}
	private float calcAngle(MotionEvent event) 
	{
		// Angle of the line between the first two pointers, in degrees.
		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		// atan2 gives -180..180 degrees.
		float calc = (float)Math.toDegrees(Math.atan2(dy, dx));

		return (calc);
	}

	// Helper method for pinch-zooming 
	//	(distance between the fingers):
	private float calcSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Helper method for pinch-zooming 
	//	(mid point of the fingers):
	private void calcMidPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}



	/**
	 * This center the image according to the width and height of image
	 */
	public void centerImage()
	{
		imageMatrix.setTranslate(posX - imageWidth / 2, posY - imageHeight / 2);
		setImageMatrix(imageMatrix);
	}
	/**
	 * This to reset the zoom in and zoom out.
	 */
	public void resetMatrix()
	{
		imageMatrix.reset();
		savedMatrix.reset();
		setImageMatrix(imageMatrix);
	}

	/**
	 * This is helper function to flip image.
	 * Type 1 flips vertically, type 2 horizontally; any other type returns null.
	 */
	public Bitmap flipBitmap(Bitmap bitmap, int type)
	{
		// The new Matrix is identity, so preScale gives a pure mirror.
		Matrix mx = new Matrix();
		if (type == 1)
		{
			// Flip vertically
			mx.preScale(1.0f, -1.0f);
		}
		else if (type == 2)
		{
			// Flip horizontally
			mx.preScale(-1.0f, 1.0f);
		}
		else
		{
			return null;
		}

		Runtime rt = Runtime.getRuntime();
		rt.gc();

		// A new bitmap is returned; the input bitmap is not changed.
		Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mx, true);
		return out;
	}
	/**
	 * this flips the image horizontally.
	 */
	public void flipHorizontal()
	{
		bitmap = flipBitmap(bitmap, 2);
		// Re-setting the bitmap refreshes the cached size; the matrix is kept.
		setImageBitmap(bitmap);
	}
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(highlight)
		{
			try {
				canvas.drawColor(Color.BLUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void setPosition(int i)
	{
		this.itemIndex = i;
	}
}
