/*
 * A RippleButton that configures itself from layout XML. Defaults give a fixed minimum size and a
 * rectangle background. setAttributes reads the android background, text, textColor and textSize
 * plus an app-namespace rippleSpeed, and onDraw overlays the ripple bitmap inside an inset
 * rectangle. When text is given it adds a centered bold label with the share icon above it;
 * without text titleView stays null.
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

public class ButtonRectangle1 extends RippleButton {

    TextView titleView;

    public ButtonRectangle1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the constructor's last step, so these defaults are applied after the superclass
        // constructor has run.
        setDefaultProperties();
    }

    @Override
    protected void setDefaultProperties() {
        minWidth = 80;
        minHeight = 36;
        background = R.drawable.background_button_rectangle;
        // The fields are assigned before delegating, so the superclass step sees 80, 36 and this
        // background.
        super.setDefaultProperties();
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        final String androidns = "http://schemas.android.com/apk/res/android";
        int backgroundId = attrs.getAttributeResourceValue(
                androidns, "background", -1);
        // A resource reference wins over a literal. -1 marks the attribute as absent, so a literal
        // opaque white, whose int value is -1, is treated as unset.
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
            // -1 is RelativeLayout.TRUE, which turns the centering rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            titleView.setLayoutParams(params);
            addView(titleView);

            int textColorId = attrs.getAttributeResourceValue(androidns,
                    "textColor", -1);
            // textColor is read only when there is text. The label is already white, so a literal
            // white that reads as -1 changes nothing.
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
            // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
            float textSize = ta.getDimension(0, -1);
            ta.recycle();
            if (textSize != -1)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Drawable drawable = getResources().getDrawable(R.mipmap.share);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        rippleSpeed = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto",
                "rippleSpeed", PixConfig.dpToPx(6, getResources()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleX != -1) {
            // The source is the bitmap's top-left area, ending at width minus dpToPx(6) and height
            // minus dpToPx(7). The destination has the same end but starts at dpToPx(6), so the
            // image shrinks. If dpToPx returned its input, a 200x60 view would draw 194x53 source
            // pixels into 188x47.
            Rect rectBitmap = new Rect(0, 0, getWidth() - PixConfig.dpToPx(6, getResources()), getHeight() - PixConfig.dpToPx(7, getResources()));
            Rect rectCanvas = new Rect(PixConfig.dpToPx(6, getResources()), PixConfig.dpToPx(6, getResources()), getWidth() - PixConfig.dpToPx(6, getResources()), getHeight() - PixConfig.dpToPx(7, getResources()));
            canvas.drawBitmap(makeRippleBitmap(), rectBitmap, rectCanvas, null);
            // Requesting another frame from inside onDraw keeps the view redrawing every frame
            // while rippleX is not -1.
            invalidate();
        }
    }
}
