/*
 * Animates three dots in a row that each shrink to 30% of their size and grow back, staggered so
 * the shrink travels from left to right. Each animator's listener writes one entry of dotScales
 * and asks for a redraw, and drawDots scales each dot by its entry.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

class BouncingDotsDrawable extends AnimatedDotsDrawable {

    /**
     * Current scale per dot, index 0 being the leftmost; all start at full size before any
     * animator runs.
     */
    private float[] dotScales = new float[3];

    public BouncingDotsDrawable() {
        dotScales[0] = 1;
        dotScales[1] = 1;
        dotScales[2] = 1;
    }

    /**
     * The radius is a sixth of the shorter side after two paddings. For 100 by 60 bounds: (60 -
     * 10) / 6 ≈ 8.33, x = 50 - (16.67 + 5) ≈ 28.33, and the centres land at 28.33, 50 and 71.67,
     * so the middle dot sits at the centre. Width and height are halved with integer division.
     */
    @Override
    public void drawDots(Canvas canvas, Paint firstPaint, Paint secondPaint, Paint thirdPaint) {

        float circleRadius = (Math.min(getBoundsWidth(), getBoundsHeight()) - CIRCLE_PADDING * 2) / 6.0f;
        float x = getBoundsWidth() / 2 - (circleRadius * 2 + CIRCLE_PADDING);
        float y = getBoundsHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            final float translateX = x + i * 2 * circleRadius + i * CIRCLE_PADDING;
            canvas.translate(translateX, y);
            canvas.scale(dotScales[i], dotScales[i]);

            if (i == 0) {
                canvas.drawCircle(0, 0, circleRadius, firstPaint);
            } else if (i == 1) {
                canvas.drawCircle(0, 0, circleRadius, secondPaint);
            } else if (i == 2) {
                canvas.drawCircle(0, 0, circleRadius, thirdPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Each dot's animator runs 1 → 0.3 → 1 in 750 ms and repeats forever; the delays of 120, 240
     * and 360 ms apply only before the first cycle, and the equal durations keep the offsets in
     * every later cycle.
     */
    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            final ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            registerUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dotScales[index] = (float) animation.getAnimatedValue();
                    refresh();
                }
            });
            animators.add(scaleAnim);
        }

        return animators;
    }
}
