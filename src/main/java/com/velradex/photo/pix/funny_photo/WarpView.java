/*
 * Shows a bitmap drawn through a 21 by 21 point mesh and bends that mesh where the user touches.
 * The mesh coordinates live in static arrays on FunnyMainActivity: buildMesh fills them, and
 * applyWarp edits meshVerts. onDraw renders meshVerts each frame, so other code reading those
 * arrays sees the warped state. Each touch event moves the cursor and applies one warp step in the
 * mode chosen by FunnyMainActivity.warpMode, with reach set by warpRadius.
 */
package com.velradex.photo.pix.funny_photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.velradex.photo.pix.R;

class WarpView extends View 
{

	/**
	 * Mesh cells per side; drawBitmapMesh takes these counts, so each array needs (WIDTH + 1) *
	 * (HEIGHT + 1) = 441 points, which is 882 floats.
	 */
	private static final int WIDTH = 20;
	private static final int HEIGHT = 20;

	private Bitmap bitmap;
	private final Matrix viewMatrix = new Matrix();
	private final Matrix inverseMatrix = new Matrix();
	/**
	 * Cursor position in bitmap coordinates; onTouchEvent sets it before calling applyWarp, so the
	 * square that applyWarp checks is centered on the current touch.
	 */
	private int touchX = -9999;
	private int touchY = 0;
	private Paint circlePaint;
	protected boolean showCursor = true;
	public WarpView(Context context, Bitmap bitmap, int imgwidth, int imgheight) {
		super(context);
		setFocusable(true);
		if(imgwidth>0&&imgheight>0)
		{
				this.bitmap = bitmap;
		}
		else
			this.bitmap = bitmap;
		buildMesh();
		// The cursor starts at the middle of the given size, e.g. 400x300 gives 200,150.
		touchX = imgwidth/2;
		touchY = imgheight/2;
		circlePaint = new Paint();

		circlePaint.setColor(ContextCompat.getColor(context, R.color.deafaltColor));
		circlePaint.setStrokeWidth(3);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
	}

	private void setMeshPoint(float verts[], int i, float x, float y) 
	{
		verts[2 * i + 0] = x;
		verts[2 * i + 1] = y;
	}

	private void buildMesh() 
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int index = 0;
		for (int y = 0; y <= HEIGHT; ++y) {
			// The division is done in integers before the float store, so it truncates: height 105
			// at y = 1 gives 5, not 5.25. The last row still lands on the full height.
			float fy = height * y / HEIGHT;
			for (int x = 0; x <= WIDTH; ++x) {
				float fx = width * x / WIDTH;
				// All three arrays start with the same flat grid; meshVerts is the one drawn and
				// warped, and meshOrig keeps the flat grid for RESTORE.
				setMeshPoint(FunnyMainActivity.meshVerts, index, fx, fy);
				setMeshPoint(FunnyMainActivity.meshBuffer, index, fx, fy);
				setMeshPoint(FunnyMainActivity.meshOrig, index, fx, fy);
				++index;
			}
		}
		// viewMatrix stays identity, so touch points map to bitmap coordinates unchanged.
		viewMatrix.invert(inverseMatrix);
	}
	

	@Override protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.drawColor(Color.BLACK);
		canvas.concat(viewMatrix);
		canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, FunnyMainActivity.meshVerts, 0, null, 0, null);
		if(showCursor)
			canvas.drawCircle(touchX, touchY, (float) FunnyMainActivity.warpRadius, circlePaint);
		canvas.restore();
	}
	
	
	private void applyWarp(float cx, float cy) {
		final float meshX[] = FunnyMainActivity.meshVerts;

		// (WIDTH + 1) * (HEIGHT + 1) mesh points, two coordinates each
		final int N = 2 * 441;
		for (int i = 0; i < N && i <= N-2; i += 2) {
			int indexX = i;
			int indexY = i + 1;
			float x = meshX[indexX];
			float y = meshX[indexY];
			float dx = cx - x;
			float dy = cy - y;
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			// Gaussian falloff: pull is 0.1 at the touch point, about 0.037 at half of warpRadius
			// and about 0.002 at warpRadius.
			float pull = (float) Math.pow(Math.E, -Math.pow(2.0 * dist / FunnyMainActivity.warpRadius, 2.0)) / 10.0F;
			// Angle from the touch point to the mesh point, in radians; the twirl modes shift it
			// by pull, at most 0.1 radian per step, and keep the distance.
			float theta = (float)Math.atan2(-dy, -dx);
			// Only points inside a square of half side warpRadius around the touch point are
			// moved.
			double minX = touchX - FunnyMainActivity.warpRadius;
			double maxX = touchX + FunnyMainActivity.warpRadius;
			double minY = touchY - FunnyMainActivity.warpRadius;
			double maxY = touchY + FunnyMainActivity.warpRadius;
		
			if(FunnyMainActivity.meshVerts[i] < minX ||  FunnyMainActivity.meshVerts[i] > maxX)
				continue;
			else
			{
				if(FunnyMainActivity.meshVerts[i + 1] < minY ||  FunnyMainActivity.meshVerts[i + 1] > maxY)
					continue;
				else
				{
					// Mode values not matched below leave the point where it is.
					if(FunnyMainActivity.warpMode == WarpTool.RESTORE )
					{
						meshX[indexX] = FunnyMainActivity.meshOrig[indexX];
						meshX[indexY] = FunnyMainActivity.meshOrig[indexY];

					}
					else if(FunnyMainActivity.warpMode == WarpTool.GROW )
					{
						// Push the mesh point away from the touch point.
						meshX[indexX] = cx;
						meshX[indexY] = cy;
						meshX[indexX] = x - dx*(pull);
						meshX[indexY] = y - dy*(pull);

					}
					else if(FunnyMainActivity.warpMode == WarpTool.TWIRL_NEGATIVE)
					{meshX[indexX] = (float)(cx + Math.cos(theta-pull)*(dist));
					meshX[indexY] = (float)(cy + Math.sin(theta-pull)*dist);
					} 

					else if(FunnyMainActivity.warpMode == WarpTool.TWIRL_POSITIVE)
					{
						meshX[indexX] = (float)(cx + Math.cos(theta+pull)*(dist));
						meshX[indexY] = (float)(cy + Math.sin(theta+pull)*dist);
					}
					else if(FunnyMainActivity.warpMode == WarpTool.SHRINK)
					{
						// dx points toward the touch point, so adding it pulls the mesh inward;
						// GROW subtracts it to push outward.
						meshX[indexX] = x + dx*(pull);
						meshX[indexY] = y + dy*(pull);
					}
				}
			}


		}
	}
	@Override public boolean onTouchEvent(MotionEvent event) 
	{
		// With only a default branch, down, move and up events all warp alike.
		switch (event.getAction()) {
		default: 
			
			// Mode 0 means no tool is chosen. Returning false on a press means the rest of that
			// gesture is not delivered.
			if(FunnyMainActivity.warpMode == 0)
			{
				Toast.makeText(getContext()," Select Tool ",Toast.LENGTH_SHORT).show();
				return false;
			}

			float[] pt = { event.getX(), event.getY() };
			inverseMatrix.mapPoints(pt);
			int x = (int)pt[0];
			int y = (int)pt[1];
			// Because the coordinates are cut to whole pixels, a move of under a pixel does no
			// warp, so a finger held still does not keep deforming the image.
			if ((touchX != x) || (touchY != y)) {
				touchX = x;
				touchY = y;
				applyWarp(pt[0], pt[1]);
				invalidate();
			}
			return true;
		}
	}

	/**
	 * Rebuilding the mesh resets all three arrays, dropping any earlier warps.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		 buildMesh();
		 showCursor = true;
	}

}
