/*
 * Never draws anything. setTextStyle only measures the text at size 100 in the given typeface and
 * ignores the colours and alpha.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

/**
 * Measures a styled line of text at 100 px, the size the editors draw text stickers at. The
 * editors centre the text horizontally with its baseline at half the height, so textHeight is
 * twice the larger of the parts above and below the baseline, plus room for outline and shadow.
 */
public class StyledTextView extends View {
    public int textWidth;
    public int textHeight;

    public StyledTextView(Context context) {
        super(context);
    }

    public void setTextStyle(String text, Typeface typeface, int fillColor, int shadowColor, int strokeColor, int strokeWidth, int shadowSize, float alpha) {
        Paint textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(100);
        Rect rect = new Rect();
        // Two spaces on each side leave room for the outline and the shadow at the ends.
        text = "  " + text + "  ";
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Margin for the outline and shadow: stroke 4 with shadow -3 gives 4 + 3 + 2 = 9.
        int extra = strokeWidth + Math.abs(shadowSize) + 2;
        // Bounds 500 wide with a margin of 9 give 500 + 50 + 18 = 568.
        textWidth = rect.width() + rect.width() / 10 + 2 * extra;
        // rect.top is negative above the baseline, so top -80, bottom 20 and a margin of 9 give 2
        // * (80 + 9) = 178.
        textHeight = 2 * (Math.max(-rect.top, rect.bottom) + extra);
    }
}
