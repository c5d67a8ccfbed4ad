/*
 * Builds a RippleButton from XML attributes and puts the delete mipmap above the label. Defaults
 * give an 80 by 36 minimum and the rectangle background. setAttributes applies background, label
 * text, text color and size, and reads rippleSpeed from the app namespace. onDraw paints the
 * ripple bitmap into a rectangle inset from the edges, and titleView exists only when the XML
 * supplies text.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velradex.photo.pix.R;

public class ButtonRectangle2 extends RippleButton {

    public ButtonRectangle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called as the constructor's final step, after the superclass constructor.
        setDefaultProperties();
    }

    TextView titleView;
    @Override
    protected void setDefaultProperties() {
        minWidth = 80;
        minHeight = 36;
        // These fields are assigned before super.setDefaultProperties so that call sees them.
        background = R.drawable.background_button_rectangle;
        super.setDefaultProperties();
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        final String androidns = "http://schemas.android.com/apk/res/android";
        int backgroundId = attrs.getAttributeResourceValue(
                androidns, "background", -1);
        // -1 is the absent marker for both lookups. A resource reference is resolved as a color
        // and takes priority, and a literal -1, which is opaque white, is ignored.
        if (backgroundId != -1) {
            setBackgroundColor(ContextCompat.getColor(getContext(), backgroundId));
        } else {
            background = attrs.getAttributeIntValue(androidns,
                    "background", -1);
            if (background != -1)
                setBackgroundColor(background);
        }

        String text;
        int textId = attrs.getAttributeResourceValue(androidns, "text", -1);
        if (textId != -1) {
            text = getResources().getString(textId);
        } else {
            text = attrs.getAttributeValue(
                    androidns, "text");
        }
        if (text != null) {
            titleView = new TextView(getContext());
            titleView.setText(text);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(null, Typeface.BOLD);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The rule value -1 equals RelativeLayout.TRUE and centers the label in both
            // directions.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            titleView.setLayoutParams(params);
            addView(titleView);

            int textColorId = attrs.getAttributeResourceValue(androidns,
                    "textColor", -1);
            // The same -1 marker applies: a literal white text color is skipped, which leaves the
            // white set just above.
            if (textColorId != -1) {
                titleView.setTextColor(ContextCompat.getColor(getContext(), textColorId));
            } else {
                int textColor = attrs.getAttributeIntValue(androidns,
                        "textColor", -1);
                if (textColor != -1)
                    titleView.setTextColor(textColor);
            }

            int[] attrsArray = new int[]{
                    android.R.attr.textSize
            };
            TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray);
            // The dimension is already converted to pixels, so COMPLEX_UNIT_PX prevents a second
            // scaling.
            float textSize = ta.getDimension(0, -1);
            ta.recycle();
            if (textSize != -1)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Drawable drawable = getResources().getDrawable(R.mipmap.delete);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        rippleSpeed = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto",
                "rippleSpeed", PixConfig.dpToPx(6, getResources()));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleX != -1) {
            // Both rectangles end at width minus dpToPx(6) and height minus dpToPx(7), but the
            // destination starts at dpToPx(6) on each axis, so the bitmap is scaled into a smaller
            // inset box. If dpToPx returned its input, a 120x48 view would map 114x41 source
            // pixels onto 108x35.
            Rect rectBitmap = new Rect(0, 0, getWidth()-PixConfig.dpToPx(6, getResources()), getHeight() - PixConfig.dpToPx(7, getResources()));
            Rect rectCanvas = new Rect(PixConfig.dpToPx(6, getResources()),PixConfig.dpToPx(6, getResources()), getWidth() - PixConfig.dpToPx(6, getResources()), getHeight() - PixConfig.dpToPx(7, getResources()));
            canvas.drawBitmap(makeRippleBitmap(), rectBitmap,  rectCanvas, null);
            // Invalidating during onDraw schedules the next frame, so drawing repeats for as long
            // as rippleX is not -1.
            invalidate();
        }
    }
}
