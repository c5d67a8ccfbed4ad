/*
 * A SeekBar whose track shows an eight-stop color gradient and whose progress is turned into an
 * opaque color for a ColorChangeListener. Every constructor registers the bar as its own change
 * listener, so an outside call to setOnSeekBarChangeListener replaces it and stops the color
 * callbacks. With no ColorChangeListener set, all events are dropped.
 */
package com.velradex.photo.pix.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener
{
    private ColorChangeListener colorListener;
    /**
     * Holds the thumb passed through the setThumb override, because applyGradient reads the thumb
     * width through getThumb.
     */
    Drawable thumbDrawable;

    public void setOnColorSeekbarChangeListener(ColorChangeListener changeListener)
    {
        colorListener=changeListener;
    }

    public ColorPickerSeekBar(Context context)
    {
        super(context);
        setOnSeekBarChangeListener(this);
    }
    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }
    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(this);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient width depends on the measured width, so it is rebuilt on every size change.
        applyGradient();
    }

    public void applyGradient() {
        // The gradient ends one thumb width short of the full width; getThumb must be non-null
        // here.
        LinearGradient grad = new LinearGradient(0, 0, this.getMeasuredWidth()-getThumb().getIntrinsicWidth(), 0,
                new int[]{0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(grad);
        setProgressDrawable(shape);
        // 1791 is 7 * 256 - 1, the last value of the seventh segment.
        setMax(1791);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable=thumb;
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(colorListener!=null)
        {
            // Progress 0..1791 walks through seven 256-step segments of the gradient
            int R = 0, G = 0,B = 0;
            // For example, progress 300 lies in the second segment: 300 % 256 = 44, giving B =
            // 211, G = 44 and R = 0.
            if (progress < 256) {

                // The segments follow the gradient stops: black to blue, blue to green, green to
                // cyan, cyan to red, red to magenta, magenta to yellow, and yellow to white.
                B = progress % 256;
                R = 0;
                G = 0;

            } else if (progress < 256 * 2) {

                B = 255 - progress % 256;
                G = progress % 256;
                R = 0;

            } else if (progress < 256 * 3) {

                G = 255;
                R = 0;
                B = progress % 256;

            } else if (progress < 256 * 4) {

                B = 255 - progress % 256;
                G = 255 - progress % 256;
                // For example, progress 1000 gives 1000 % 256 = 232, so R = 232, G = 23 and B =
                // 23.
                R = progress % 256;

            } else if (progress < 256 * 5) {

                B = progress % 256;
                R = 255;
                G = 0;

            } else if (progress < 256 * 6) {

                G = progress % 256;
                R = 255;
                B = 255 - progress % 256;

            } else if (progress < 256 * 7) {

                R = 255;
                G = 255;
                B = progress % 256;
            }
            // Alpha is fixed at 255. Progress past the last segment would leave R, G and B at 0,
            // which is black, but setMax(1791) keeps progress below that.
            int color = Color.argb(255, R, G, B);
            colorListener.onColorChanged(seekBar, color, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if(colorListener!=null)
        {
            colorListener.onStartTracking(seekBar);
        }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(colorListener!=null)
        {
            colorListener.onStopTracking(seekBar);
        }
    }

    public interface ColorChangeListener
    {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);
        void onStartTracking(SeekBar seekBar);
        void onStopTracking(SeekBar seekBar);
    }

}
