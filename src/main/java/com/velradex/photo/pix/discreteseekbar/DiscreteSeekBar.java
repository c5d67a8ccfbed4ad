/*
 * Wraps the platform slider so callers get their own listener type and receive this view instead
 * of a plain SeekBar. The constructor installs one internal change listener on the superclass; it
 * forwards every event to whatever listener and transformer are set at that moment, so both can be
 * set or replaced at any time after inflation.
 */
package com.velradex.photo.pix.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The editors' slider: a framework SeekBar (usable from XML, dragged by touch) that reports to one
 * OnProgressChangeListener and passes each new value through an optional NumericTransformer.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /** Maps the value for display; callers also use transform as a change hook. */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    /**
     * At most one listener; a later setOnProgressChangeListener call replaces it, and null stops
     * the forwarding.
     */
    private OnProgressChangeListener listener;
    private NumericTransformer transformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fires only when the value changes, whether by touch (fromUser) or by setProgress/setMax.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The transformer runs before the listener and its return value is dropped, so
                // only its side effects matter here.
                if (transformer != null) transformer.transform(progress);
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
    }
}
