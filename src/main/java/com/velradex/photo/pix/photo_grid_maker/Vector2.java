/*
 * A PointF used as a 2D vector; angleBetween normalizes both arguments in place, then returns b's
 * angle minus a's in degrees.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.graphics.PointF;

class Vector2 extends PointF {
	private void normalize() {
		float length = (float) Math.sqrt(x * x + y * y);
		this.x /= length;
		this.y /= length;
	}

	static float angleBetween(Vector2 a, Vector2 b) {
		a.normalize();
		b.normalize();
		return (float)((Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x)) * (180/ Math.PI));
	}

}
