/*
 * Turns raw MotionEvents into a two-finger transform reported through OnTransformListener.
 * Pointers are tracked by id as a primary and a secondary. updateVectors compares the current
 * event with a saved baseline event to derive the focus midpoint, the primary-to-secondary delta,
 * both spans and the summed pressure, which the getters expose. onTouchEvent stays idle with one
 * finger and starts a transform when a second finger lands and onTransformBegin accepts it. On
 * further pointer changes it ends the transform and restarts it with a replacement finger. A
 * missing tracked pointer marks the detector invalid until the next ACTION_DOWN.
 */
package com.velradex.photo.pix.photo_grid_maker;

import android.view.MotionEvent;
import android.view.View;

public class TwoFingerGestureDetector {

    /**
     * These are pointer ids, not indices: a finger's id stays fixed while its index can shift
     * between events, so each use looks the index up with findPointerIndex.
     */
    private int primaryPointerId;
    private int secondaryPointerId;

    /**
     * Sum of the two tracked fingers' pressures, in this event and in the baseline event.
     */
    private float currentPressure;
    private float curDeltaX;
    private float curDeltaY;

    /**
     * Lazily computed and cached. updateVectors sets all three to -1 to mark them stale, a value
     * no real span or ratio of spans can take.
     */
    private float currentSpan;
    private float previousSpan;
    private float scaleFactor;

    private float previousPressure;
    private float prevDeltaX;
    private float prevDeltaY;

    /**
     * Decides the pairing when a third finger lands mid-transform: true keeps the current primary,
     * false promotes the current secondary. ACTION_DOWN and a primary hand-off set it true; a
     * second finger landing sets it false.
     */
    private boolean primaryPointerChanged;

    private float focusX;
    private float focusY;
    /**
     * Primary-to-secondary vector for the current event, zeroed at the start of each update;
     * getDelta hands out this same object.
     */
    private Vector2 delta;
    private boolean active;
    private boolean invalid;

    /**
     * Copies made with MotionEvent.obtain and owned here; each is recycled before it is replaced
     * or in reset. previousEvent is the baseline that the current event is compared with.
     */
    private MotionEvent previousEvent;
    private MotionEvent currentEvent;

    private final OnTransformListener listener;

    /**
     * onTransformBegin's result becomes the active flag. onTransform returning true advances the
     * baseline to the current event. onTransformEnd closes a transform before a restart or stop.
     */
    public interface OnTransformListener {
        boolean onTransformBegin(View view, TwoFingerGestureDetector detector);

        boolean onTransform(View view, TwoFingerGestureDetector detector);

        void onTransformEnd(View view, TwoFingerGestureDetector detector);
    }

    public TwoFingerGestureDetector(OnTransformListener listener) {
        this.listener = listener;
        delta = new Vector2();
    }

    /**
     * Minimum ratio of the current to the previous pressure for a move to be
     * reported through listener.onTransform.
     */
    private static final float ONTRANSFORM_TRIGGER_COEFFICIENT = 0.67f;

    /**
     * Returns false only while invalid, and true otherwise; events go to one of two state machines
     * depending on active.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        boolean ret = true;
        final int action = event.getActionMasked();
        // A new gesture clears everything first, including invalid, so the check below never
        // blocks an ACTION_DOWN.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (invalid) {
            return false;
        }
        if (!active) {
            // We don't transform
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A single finger only records the primary id; no transform starts until a
                    // second pointer lands.
                    primaryPointerId = event.getPointerId(0);
                    primaryPointerChanged = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (previousEvent != null) {
                        previousEvent.recycle();
                    }
                    previousEvent = MotionEvent.obtain(event);

                    int actionIndex = event.getActionIndex();
                    int primaryIndex = event.findPointerIndex(primaryPointerId);

                    secondaryPointerId = event.getPointerId(actionIndex);
                    // If the primary is absent from this event, or is the finger that just landed,
                    // the lowest other index becomes primary: with the new finger at index 0,
                    // index 1 is taken.
                    if (primaryIndex < 0 || primaryIndex == actionIndex) {
                        int newPrimaryIndex = findThirdPointerIndex(event, secondaryPointerId, -1);
                        primaryPointerId = event.getPointerId(newPrimaryIndex);
                    }
                    primaryPointerChanged = false;

                    // Fills focus, delta and spans before the listener sees them. A false answer
                    // from onTransformBegin leaves the detector inactive, so moves go unreported
                    // until another pointer lands.
                    updateVectors(view, event);

                    // Tell the listener that we start a transform
                    active = listener.onTransformBegin(view, this);

                    break;

                case MotionEvent.ACTION_UP:
                    reset();
                    break;
            }
        } else {
            // We are currently transforming
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    updateVectors(view, event);

                    // Moves are reported only while the summed pressure stays above 0.67 of the
                    // baseline's: 0.9 against 1.2 gives 0.75 and is reported, while 0.6 against
                    // 1.0 gives 0.6 and is not.
                    if (currentPressure / previousPressure > ONTRANSFORM_TRIGGER_COEFFICIENT) {
                        // A true answer makes this event the new baseline for later spans and
                        // scale factors; false keeps the older baseline.
                        if (listener.onTransform(view, this)) {
                            previousEvent.recycle();
                            previousEvent = MotionEvent.obtain(event);
                        }
                    }

                    break;

                // A third finger ends the current transform and restarts with a new pair; the old
                // ids are saved first because reset clears them.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Tell the listener that the current transform should end
                    listener.onTransformEnd(view, this);

                    // And start a new transform by a pointer action
                    int primary = primaryPointerId;
                    int secondary = secondaryPointerId;

                    // Reset all vectors
                    reset();

                    // reset has just recycled and nulled the baseline, so this event becomes the
                    // new baseline.
                    previousEvent = MotionEvent.obtain(event);

                    // Find the fingers involved
                    primaryPointerId = primaryPointerChanged ? primary : secondary;
                    // The finger that just landed is always the secondary. With A primary, B
                    // secondary and C landing, the new pair is B and C, unless
                    // primaryPointerChanged kept A.
                    secondaryPointerId = event.getPointerId(event.getActionIndex());

                    primaryPointerChanged = false;

                    if (event.findPointerIndex(primaryPointerId) < 0 ||
                            primaryPointerId == secondaryPointerId) {
                        int thirdIndex = findThirdPointerIndex(event, secondaryPointerId, -1);
                        primaryPointerId = event.getPointerId(thirdIndex);
                    }

                    updateVectors(view, event);

                    // Tell the listener that we start a transform
                    active = listener.onTransformBegin(view, this);

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Separates a lift with more than two fingers down, where a replacement may
                    // take over, from a lift that leaves one finger.
                    int pointersDown = event.getPointerCount();
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);

                    // Stays true unless the transform has to end with a single finger left
                    boolean transformContinues = true;

                    if (pointersDown > 2) {
                        // More than two fingers are down, so try to continue with another one
                        if (pointerId == primaryPointerId) {
                            // The replacement must be neither the lifting pointer nor the other
                            // tracked finger. Example: with pointers at indices 0, 1 and 2,
                            // secondary at 1 and primary lifting at 0, index 2 is chosen.
                            int newIndex = findThirdPointerIndex(event, secondaryPointerId, pointerIndex);
                            if (newIndex >= 0) {
                                // Emulate an up
                                listener.onTransformEnd(view, this);
                                // Find the next pointer
                                primaryPointerId = event.getPointerId(newIndex);
                                primaryPointerChanged = true;

                                previousEvent = MotionEvent.obtain(event);
                                updateVectors(view, event);

                                active = listener.onTransformBegin(view, this);
                            } else {
                                transformContinues = false;
                            }
                        } else {
                            if (pointerId == secondaryPointerId) {
                                int newIndex = findThirdPointerIndex(event, primaryPointerId, pointerIndex);
                                if (newIndex >= 0) {
                                    // Emulate an up
                                    listener.onTransformEnd(view, this);
                                    // Find the next pointer
                                    secondaryPointerId = event.getPointerId(newIndex);
                                    primaryPointerChanged = false;

                                    previousEvent = MotionEvent.obtain(event);
                                    updateVectors(view, event);

                                    active = listener.onTransformBegin(view, this);
                                } else {
                                    transformContinues = false;
                                }
                            }
                        }

                        // After any lift with more than two fingers down, even by an untracked
                        // finger, the baseline is retaken from this event.
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                        updateVectors(view, event);

                    } else {
                        // We had only two fingers, so only one is left
                        transformContinues = false;
                    }

                    if (!transformContinues) {
                        // With one tracked finger left, focus is then overwritten with that
                        // finger's coordinates before onTransformEnd, so the listener sees that
                        // finger's position rather than the old midpoint.
                        updateVectors(view, event);

                        // Find the finger left
                        int newPrimary;
                        if (pointerId == primaryPointerId) {
                            newPrimary = secondaryPointerId;
                        } else {
                            newPrimary = primaryPointerId;
                        }

                        // The POINTER_UP event still carries the lifting pointer, so the remaining
                        // finger is found at its own index in it.
                        int newIndex = event.findPointerIndex(newPrimary);
                        focusX = event.getX(newIndex);
                        focusY = event.getY(newIndex);

                        // Tell the listener that we stop a transform, so we reset vectors
                        listener.onTransformEnd(view, this);

                        reset();

                        // Now just as if we were starting a transform, since we have an active finger
                        primaryPointerId = newPrimary;
                        primaryPointerChanged = true;
                    }

                    break;

                // While active, ACTION_UP resets without calling onTransformEnd; ACTION_CANCEL
                // below calls it first.
                case MotionEvent.ACTION_UP:
                    reset();

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Tell the listener that we stop a transform
                    listener.onTransformEnd(view, this);

                    reset();

                    break;
            }
        }
        return ret;
    }

    /**
     * Returns the lowest index that is neither restrict nor the index of the given id, or -1 if
     * there is none. With three pointers, the given id at index 0 and restrict 1, it returns 2;
     * with two pointers and restrict on the other one, it returns -1. Callers pass either tracked
     * id, and -1 as restrict to exclude nothing.
     */
    private int findThirdPointerIndex(MotionEvent event, int secondaryId, int restrict) {
        final int pcount = event.getPointerCount();
        final int secondaryIndex = event.findPointerIndex(secondaryId);
        for (int i = 0; i < pcount; i++) {
            if (i == restrict) {
                continue;
            }
            if (i != secondaryIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires previousEvent to be set, since indices are looked up in it. Stores a copy of event
     * as currentEvent, marks cached values stale, then fills delta, focus and pressures from the
     * four pointer positions.
     */
    private void updateVectors(View view, MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);

        // Cached values are recomputed lazily, -1 marks them as not computed
        currentSpan = -1;
        previousSpan = -1;
        scaleFactor = -1;
        delta.set(0, 0);

        // Grab the previous indices
        final int prevPrimaryIndex = previousEvent.findPointerIndex(primaryPointerId);
        final int prevSecondaryIndex = previousEvent.findPointerIndex(secondaryPointerId);
        // Grab the current indices
        final int currentPrimaryIndex = event.findPointerIndex(primaryPointerId);
        final int currentSecondaryIndex = event.findPointerIndex(secondaryPointerId);
        // If any of the fingers is missing, the transform is invalid
        if (prevPrimaryIndex >= 0 && prevSecondaryIndex >= 0 && currentPrimaryIndex >= 0 && currentSecondaryIndex >= 0) {
            // Previous position of the primary finger
            float prevPrimaryX = previousEvent.getX(prevPrimaryIndex);
            float prevPrimaryY = previousEvent.getY(prevPrimaryIndex);
            // And of the secondary one
            float prevSecondaryX = previousEvent.getX(prevSecondaryIndex);
            float prevSecondaryY = previousEvent.getY(prevSecondaryIndex);

            float primaryX = event.getX(currentPrimaryIndex);
            float primaryY = event.getY(currentPrimaryIndex);
            float secondaryX = event.getX(currentSecondaryIndex);
            float secondaryY = event.getY(currentSecondaryIndex);

            delta.set(secondaryX - primaryX, secondaryY - primaryY);

            prevDeltaX = prevSecondaryX - prevPrimaryX;
            prevDeltaY = prevSecondaryY - prevPrimaryY;
            curDeltaX = secondaryX - primaryX; // current span between the two fingers
            curDeltaY = secondaryY - primaryY;

            // Focus is the midpoint: primary (100, 200) and secondary (300, 100) give delta (200,
            // -100) and focus (200, 150).
            focusX = primaryX + curDeltaX / 2;
            focusY = primaryY + curDeltaY / 2;

            currentPressure = event.getPressure(currentPrimaryIndex) + event.getPressure(currentSecondaryIndex);
            previousPressure = previousEvent.getPressure(prevPrimaryIndex) + previousEvent.getPressure(prevSecondaryIndex);

        } else {
            // Once invalid, onTouchEvent returns false for every event until the next ACTION_DOWN;
            // an active transform is ended first.
            invalid = true;

            if (active) {
                listener.onTransformEnd(view, this);
            }
        }
    }

    /**
     * Recycles both snapshots, returns both ids to INVALID_POINTER_ID and clears active and
     * invalid; primaryPointerChanged, focus and delta are left untouched.
     */
    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        active = false;
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
        invalid = false;
    }

    public boolean isActive() {
        return active;
    }

    float getFocusX() {
        return focusX;
    }

    float getFocusY() {
        return focusY;
    }

    private float getCurrentSpan() {
        if (currentSpan == -1) {
            float x = curDeltaX;
            float y = curDeltaY;
            currentSpan = (float) Math.sqrt(x * x + y * y);
        }
        return currentSpan;
    }

    Vector2 getDelta() {
        return delta;
    }

    private float getPreviousSpan() {
        if (previousSpan == -1) {
            float x = prevDeltaX;
            float y = prevDeltaY;
            previousSpan = (float) Math.sqrt(x * x + y * y);
        }
        return previousSpan;
    }

    /**
     * Current span over baseline span: fingers 50 apart at the baseline and 100 apart now give
     * 2.0.
     */
    float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactor;
    }

    /**
     * Default listener: begin returns true so transforms start, onTransform returns false so the
     * baseline does not advance, and end does nothing.
     */
    static class GestureListenerAdapter implements TwoFingerGestureDetector.OnTransformListener {

        @Override
        public boolean onTransformBegin(View view, TwoFingerGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onTransform(View view, TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public void onTransformEnd(View view, TwoFingerGestureDetector detector) {
        }
    }

}
