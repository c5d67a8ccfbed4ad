package com.velradex.photo.pix.funny_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.velradex.photo.pix.utilities.PixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FunnyMainActivity extends Activity implements
        Animation.AnimationListener, ClassicView.KeyBackListener,
        FontAdapter.OnFontSelectLister {
	
	protected static ImageButton effectButton;
	protected static ImageButton brightToolButton;
	private boolean hasSelection = false;
	private Bitmap lastBitmap = null;
	private Matrix baseMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();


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

	private boolean isTouching = false;

	public static int selectedIndex = -1;
	private int currentIndex = 0;

	/**
	 * Sticker gesture handler. One finger drags and two fingers pinch-scale and rotate baseMatrix,
	 * and the result is set on the touched ImageView. MOVE always rebuilds from savedMatrix, so
	 * each step applies the total change since the gesture began rather than adding up small
	 * per-event deltas.
	 */
	public class ImageTouchListener implements View.OnTouchListener {

		int mode = NONE;
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		float oldAngle = 0f;
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		float[] lastEvent = null;
		float degree = 0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every sticker gets the event, not just the touched one. Afterwards currentIndex
			// points at the newest sticker (count - 1), or at 0 when there are none.
			int count = stickers.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					stickers.get(i).onTouchEvent(event);
				}
				currentIndex = count - 1;
			} else {
				currentIndex = 0;
			}
			ImageView ivsticky = (ImageView) v;
			// ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// This is the baseline that DRAG rebuilds from. Clearing lastEvent keeps a
				// one-finger MOVE from rotating.
				savedMatrix.set(baseMatrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				lastEvent = null;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// This is the reference distance for the scale ratio. For example, fingers 200 px
				// apart at this point and 300 px apart later give a scale of 1.5.
				oldDist = spacing(event);
				savedMatrix.set(baseMatrix);

				midpoint(mid, event);

				mode = ZOOM;

				// A non-null lastEvent marks a two-finger gesture. Only that it is non-null is
				// read, and it gates the rotation.
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				oldAngle = getAngle(event);

				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either finger ends the gesture. MOVE events from the remaining finger do
				// nothing until a new ACTION_DOWN.
				mode = NONE;
				lastEvent = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// The offset is measured from the touch-down point. For example, a start at
					// (100,100) and a current point of (130,90) translate the saved matrix by
					// (30,-10).
					baseMatrix.set(savedMatrix);
					baseMatrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y); // move the sticker by the drag offset
				} else if (mode == ZOOM) {
					// pinch zooming
					if (event.getPointerCount() == 2) {
						float newDist = spacing(event);
						baseMatrix.set(savedMatrix);
						// If the fingers are 10 px apart or closer, scaling is skipped and the
						// matrix stays at the saved one. Rotation below can still apply.
						if (newDist > 10f) {
							float scale = (newDist / oldDist);

							// 0 scales both axes, 1 only x, 2 only y
							if (pendingCount == 0) {
								baseMatrix.postScale(scale, scale, mid.x, mid.y);
							} else if (pendingCount == 1) {
								baseMatrix.postScale(scale, 1, mid.x, mid.y);
							} else if (pendingCount == 2) {
								baseMatrix.postScale(1, scale, mid.x, mid.y);
							}
						}
						if (lastEvent != null) {
							degree = getAngle(event);
							// The rotation is relative to the angle at POINTER_DOWN, and it pivots
							// on the view centre, not the finger midpoint. For example, going from
							// 30 to 75 degrees rotates by 45.
							float rotation = degree - oldAngle;
							baseMatrix.postRotate(rotation, v.getMeasuredWidth() / 2,
									v.getMeasuredHeight() / 2);
						}

					}
				}
				break;
			}

			ivsticky.setImageMatrix(baseMatrix);
			return true;
		}

		/**
		 * This is the angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
		 */
		private float getAngle(MotionEvent event) {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midpoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

	}

	/**
	 * Brush preview, centred in the view. It draws a blurred fill, then a radial white gradient,
	 * then a red outline on top.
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
			gradientPaint.setColor(-1);
			blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			blurPaint.setStyle(Paint.Style.FILL);
			blurPaint.setColor(0x80FFFFFF);
		}

		/**
		 * The colour set in onDraw just before this call is overwritten, so the blurred circle is
		 * drawn black.
		 */
		void applyInnerBlur(float radius) {
			blurPaint.setColor(Color.BLACK);
			blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
		}

		/**
		 * The gradient stays opaque white up to half the radius, is half transparent at 80% and
		 * fully clear at the edge. CLAMP keeps it clear beyond the radius. It reads viewWidth and
		 * viewHeight, so it must run after onDraw has set them.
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

			// The size has to be stored before applyRadialGradient, which centres the gradient on
			// it.
			this.viewWidth = canvas.getWidth();
			this.viewHeight = canvas.getHeight();
			float radius = 0;
			// The base radius is half the larger side minus 5, using integer division. For
			// example, a 400x300 view with brushSizePercent 50 gives 195, then 97.5. With softness
			// 50 the gradient radius is 50*97.5/150 + 97.5 = 130. Softness 100 makes it equal to
			// the radius, and softness 0 makes it 5/3 of the radius.
			if (viewWidth > viewHeight) {
				radius = (viewWidth / 2) - 5;
			} else {
				radius = (viewHeight / 2) - 5;
			}
			radius = (radius * brushSizePercent) / 100;
			// softer brushes get a wider gradient
			float gradientRadius = (100 - brushSoftness) * radius / 150 + radius;

			// RadialGradient rejects a radius of zero or less, which a zero-size view or a
			// softness above 250 would produce.
			if (gradientRadius <= 0) {
				gradientRadius = 1;
			}
			blurPaint.setColor(0x80FFFFFF);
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

	private LinearLayout bottomBar;

	protected static float[] meshOffsetX = new float[882];

	protected static float[] greenCurve = new float[882];

	protected static float[] blueCurve = new float[882];
	protected EraserView eraseView;

	/**
	 * Renders a view into a new ARGB_8888 bitmap of its measured size. It returns null for a null
	 * view, or when drawing or bitmap creation fails, for example when the measured size is 0.
	 */
	public static Bitmap captureView(View callerView) {
		Bitmap screenShot = null;

		try {
			if (callerView != null) {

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

	private ArrayList<TransformImageView> stickers;
	private ArrayList<String> historyTags;
	/**
	 * These static fields are shared by every instance of the activity.
	 */
	static int pendingCount = 0;
	private LinearLayout seekbarTopLayout;
	private RelativeLayout optionsLayout;
	private RelativeLayout canvasLayout;
	private LinearLayout stickerBottomLayout;
	private LinearLayout bottomLayout1;
	private Animation slideInAnimation;
	static int frameCount = 0;
	private Animation layoutDownAnim;
	private Animation fadeAnimation;
	private int listRequestCode = 777;
	private MetaballDialog pageKind;

	@Override
	public void onBackPressed() {
		
			handleBackPress();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog if it is still showing when the activity pauses.
		if(pageKind!=null)
		{
			if(pageKind.isShowing())
			{
				pageKind.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	


	/**
	 * Writes a PNG into a folder named PixConfig.lock on external storage and creates the folder
	 * if needed. The quality value is ignored for PNG. The file name comes from the current time
	 * in milliseconds. It returns the absolute path, or null if any step fails.
	 */
	protected String saveBitmapToFile(Bitmap mbitmap) {
		String filename = null;
		try {
			String pathBuilder = Environment.getExternalStorageDirectory().toString()
					+ "/" + PixConfig.lock;
			File dir = new File(pathBuilder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fOut = null;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the sticker-list request. A missing extra reads as -1.
		if (resultCode == RESULT_OK && requestCode == listRequestCode) {
			Bundle bundle = data.getExtras();
			int currentPosition = bundle.getInt("group", -1);
			int stickerPosition = bundle.getInt("stickerposition", -1);
			loadStickerResource(currentPosition, stickerPosition);
			placeSticker(stickerPosition, currentPosition);
		}
	}

	/**
	 * Groups 0 to 13 pick a resource array, and position indexes into it. Any other group leaves
	 * baseBitmap holding its previous value.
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

	public PageState currentPage =PageState.homePage;

	private RelativeLayout eraseLayout;

	private Bitmap baseBitmap;

	private LinearLayout eraseOptionsLayout;

	private Matrix stickerMatrix = new Matrix();
	private RelativeLayout.LayoutParams canvasLayoutParams;

	protected boolean colorPanelOpen;

	@Override
	public void onFontSelected(int position) {
		// Font changes are ignored until canvasView and its text exist.
		if (canvasView == null || canvasView.text == null)
			return;
		fontTypeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);
		refreshTextView();

	}

	/**
	 * Back steps up one level. The sticker, text, paint and warp pages return to the home page.
	 * Sticker sub-pages return to stickerPage, text sub-pages to textPage, and paint sub-pages to
	 * paintPage. Only the home page passes Back to the system.
	 */
	private void handleBackPress() {
		int count;
		
		switch (currentPage) {
		case stickerPage:
			doneLayout.setVisibility(View.VISIBLE);
			try {
				count = stickers.size();
				if (count > 0) {
					// Leaving the sticker page discards the most recently added sticker.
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
				if (opacityLayout.getVisibility() == View.VISIBLE) {
					opacityLayout.startAnimation(slideInAnimation);
					opacityLayout.setVisibility(View.INVISIBLE);
				}
				if (seekbarTopLayout.getVisibility() == View.VISIBLE) {
					seekbarTopLayout.startAnimation(slideInAnimation);
					seekbarTopLayout.setVisibility(View.INVISIBLE);
				}
				if (bottomBar.getVisibility() == View.VISIBLE) {
					bottomBar.startAnimation(slideInAnimation);
					bottomBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			tintBottomButtons();
			bottomLayout1.startAnimation(bounceAnimation);
			bottomLayout1.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(layoutDownAnim);
			optionsLayout.setVisibility(View.INVISIBLE);
			stickerBottomLayout.startAnimation(slideInAnimation);
			stickerBottomLayout.setVisibility(View.INVISIBLE);
			// The confirm button is enabled only when historyTags is non-empty.
			if (historyTags.size() > 0) {
				confirmButton.setAlpha(1f);
				confirmButton.setClickable(true);

			} else {
				confirmButton.setAlpha(0.5f);
				confirmButton.setClickable(false);
			}
			lastBitmap = null;
			currentPage = PageState.homePage;
			break;
		case homePage:
			super.onBackPressed();
			colorTouched = false;
			break;
		case stickerScalePage:
			brushPanel.startAnimation(shakeAnimation);
			brushPanel.setVisibility(View.INVISIBLE);
			tintFilterButtons();
			stickerBottomLayout.startAnimation(bounceAnimation);
			stickerBottomLayout.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(fadeAnimation);
			optionsLayout.setVisibility(View.VISIBLE);
			// Restores uniform pinch scaling and puts stickerMatrix back on the newest sticker.
			pendingCount = 0;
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
		case textPage:
			textDialog.dismiss();
			tintBottomButtons();
			bottomLayout1.startAnimation(bounceAnimation);
			bottomLayout1.setVisibility(View.VISIBLE);
			doneLayout.setVisibility(View.VISIBLE);
			// -1 matches none of the scale branches in ImageTouchListener, so pinching no longer
			// scales.
			pendingCount = -1;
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
				confirmButton.setAlpha(1f);
				confirmButton.setClickable(true);
			} else {
				confirmButton.setAlpha(0.5f);
				confirmButton.setClickable(false);
			}
			lastBitmap = null;
			currentPage = PageState.homePage;
			break;
		case paintPage:
			doneLayout.setVisibility(View.VISIBLE);
			filterLayer.removeAllViews();
			eraseGlView = null;
			// The static undo and redo stacks are cleared so strokes do not carry over into the
			// next paint session.
			DrawView.undoStrokes.clear();
			DrawView.redoStrokes.clear();
			paintOptionsLayout.startAnimation(shakeAnimation);
			paintOptionsLayout.setVisibility(View.INVISIBLE);
			filterLayer.setVisibility(View.INVISIBLE);
			tintBottomButtons();
			bottomLayout1.startAnimation(bounceAnimation);
			bottomLayout1.setVisibility(View.VISIBLE);
			if (brushSizeLayout.getVisibility() == View.VISIBLE) {
				brushSizeLayout.startAnimation(slideInAnimation);
				brushSizeLayout.setVisibility(View.INVISIBLE);
			}
			if (brushOpacityLayout.getVisibility() == View.VISIBLE) {
				brushOpacityLayout.startAnimation(slideInAnimation);
				brushOpacityLayout.setVisibility(View.INVISIBLE);
			}
			if (moreToolsPanel.getVisibility() == View.VISIBLE) {
				moreToolsPanel.startAnimation(slideInAnimation);
				moreToolsPanel.setVisibility(View.INVISIBLE);
			}
			currentPage = PageState.homePage;
			break;
		case warpPage:
			doneLayout.setVisibility(View.VISIBLE);
			hasSelection = false;
			if (brushSizeBar.getVisibility() == View.VISIBLE) {
				brushSizeBar.startAnimation(slideInAnimation);
				brushSizeBar.setVisibility(View.INVISIBLE);
			}
			// Any warp views are dropped and baseMatrix is reset before the stickers are put back.
			warpLayer.removeAllViews();
			baseMatrix.reset();
			warpPanel.startAnimation(shakeAnimation);
			warpPanel.setVisibility(View.INVISIBLE);
			colorPanel.startAnimation(slideInAnimation);
			colorPanel.setVisibility(View.INVISIBLE);
			tintBottomButtons();
			bottomLayout1.startAnimation(bounceAnimation);
			bottomLayout1.setVisibility(View.VISIBLE);
			count = stickers.size();
			for (int i = 0; i < count; i++) {
				try {
					// addView throws if a sticker already has a parent. The exception is caught
					// per sticker so the rest are still added.
					canvasLayout.addView(stickers.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (historyTags.size() <= 0) {
				confirmButton.setClickable(false);
				confirmButton.setAlpha(0.5f);
			} else {
				confirmButton.setClickable(true);
				confirmButton.setAlpha(1f);
			}
			currentPage = PageState.homePage;
			break;
		case stickerErasePage:
			currentPage = PageState.stickerPage;
			try {
				// The newest sticker is made visible again, and the erase layer is removed from
				// the canvas at the end.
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
				eraseOptionsLayout.startAnimation(shakeAnimation);
				eraseOptionsLayout.setVisibility(View.INVISIBLE);
			}
			if (brightnessSeekBar2.getVisibility() == View.INVISIBLE) {
				brightnessSeekBar2.setVisibility(View.VISIBLE);
			}
			if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
				brightnessSeekBar.setVisibility(View.VISIBLE);
			}
			if (okButton.getVisibility() == View.INVISIBLE) {
				okButton.setVisibility(View.VISIBLE);
			}
			if (cancelButton.getVisibility() == View.INVISIBLE) {
				cancelButton.setVisibility(View.VISIBLE);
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
			optionsLayout.startAnimation(fadeAnimation);
			optionsLayout.setVisibility(View.VISIBLE);
			tintFilterButtons();
			stickerBottomLayout.startAnimation(bounceAnimation);
			stickerBottomLayout.setVisibility(View.VISIBLE);
			try {
				canvasLayout.removeView(eraseLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case stickerColor:
			bottomBar.startAnimation(slideInAnimation);
			bottomBar.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(fadeAnimation);
			optionsLayout.setVisibility(View.VISIBLE);
			currentPage = PageState.stickerPage;
			break;
		case stickerBright:
			seekbarTopLayout.startAnimation(slideInAnimation);
			seekbarTopLayout.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(fadeAnimation);
			optionsLayout.setVisibility(View.VISIBLE);
			try {
				if (canvasLayoutParams != null) {
					// Restores the saved layout params on the current sticker, but only if some
					// were saved.
					stickers.get(currentIndex).setLayoutParams(canvasLayoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentPage = PageState.stickerPage;
			break;
		case stickerOpacity:
			opacityLayout.startAnimation(slideInAnimation);
			opacityLayout.setVisibility(View.INVISIBLE);
			optionsLayout.startAnimation(fadeAnimation);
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
		case textFontPage:
			fontPanel.startAnimation(slideInAnimation);
			fontPanel.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textBorderPage:
			borderPanel.startAnimation(slideInAnimation);
			borderPanel.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textShadowPage:
			shadowPanel.startAnimation(slideInAnimation);
			shadowPanel.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;
		case textOpacityPage:
			opacityPanel.startAnimation(slideInAnimation);
			opacityPanel.setVisibility(View.INVISIBLE);
			currentPage = PageState.textPage;
			break;				

		case paintOpacity:
			brushOpacityLayout.startAnimation(slideInAnimation);
			brushOpacityLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
		case paintColor:
			moreToolsPanel.startAnimation(slideInAnimation);
			moreToolsPanel.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
		case paintBrushSize:
			brushSizeLayout.startAnimation(slideInAnimation);
			brushSizeLayout.setVisibility(View.INVISIBLE);
			currentPage = PageState.paintPage;
			break;
			
			
		case textColorPage:
			textColorPanel.startAnimation(slideInAnimation);
			textColorPanel.setVisibility(View.INVISIBLE);

			currentPage = PageState.textPage;
			break;

		}
		System.gc();

	}

	class MatrixHolder {
		Matrix matrix;
	}

	enum PageState {
		homePage, stickerPage, warpPage, textPage, paintPage, stickerScalePage, stickerBright, stickerColor, stickerOpacity, stickerErasePage, paintBrushSize, paintColor, paintOpacity, textFontPage, textBorderPage, textShadowPage, textOpacityPage, textColorPage,onBackPressed
	}

	private DrawView eraseGlView;
	private LinearLayout opacityLayout;
	public static int brushOpacity = 100;
	private DiscreteSeekBar brightnessSeekBar2;
	private LinearLayout paintOptionsLayout;
	private RelativeLayout filterLayer;
	private LinearLayout doneLayout;
	private RelativeLayout warpLayer;
	private LinearLayout warpPanel;
	private LinearLayout colorPanel;
	private DiscreteSeekBar brushSizeBar;
	protected static float brushSoftness = 50.0f;
	protected static int brushSizePercent = 50;

	private LinearLayout moreToolsPanel;
	private LinearLayout brushPanel;

	private LinearLayout brushSizeLayout;
	private LinearLayout brushOpacityLayout;
	private ImageButton confirmButton;
	private Button cancelButton;
	private Button okButton;
	private LinearLayout textColorPanel;
	private Dialog textDialog;
	private boolean colorTouched;
	private Animation bounceAnimation;
	private Animation shakeAnimation;
	private Typeface fontTypeface;
	private LinearLayout fontPanel;
	private LinearLayout opacityPanel;
	private LinearLayout shadowPanel;
	private LinearLayout borderPanel;

	private DiscreteSeekBar brightnessSeekBar;

	private DiscreteSeekBar redSeekBar;

	private DiscreteSeekBar greenSeekBar;

	private DiscreteSeekBar blueSeekBar;
	private ClassicView canvasView;

}
