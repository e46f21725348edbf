/*
 * Tracks one touch sequence through two public fields: the id of the followed pointer and whether
 * motion was seen. A sequence exists exactly while the id differs from INVALID_POINTER_ID. end()
 * and onExtraPointerDown() both return the tracker to that idle state.
 */
package de.velveza.adaptkey.gesture;

import android.view.MotionEvent;

public final class TouchSequenceTracker {
    /**
     * INVALID_POINTER_ID is the no-sequence sentinel that getHasSequence checks for.
     */
    public int trackedPointerId = MotionEvent.INVALID_POINTER_ID;
    public boolean motionWasObserved;

    public final boolean getHasSequence() {
        return trackedPointerId != MotionEvent.INVALID_POINTER_ID;
    }

    public final void end() {
        trackedPointerId = MotionEvent.INVALID_POINTER_ID;
        motionWasObserved = false;
    }

    /**
     * Resets exactly like end(), so a second pointer abandons the current sequence instead of
     * switching to it.
     */
    public final void onExtraPointerDown() {
        motionWasObserved = false;
        trackedPointerId = MotionEvent.INVALID_POINTER_ID;
    }
}
