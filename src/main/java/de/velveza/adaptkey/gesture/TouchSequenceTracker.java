package de.velveza.adaptkey.gesture;

public final class TouchSequenceTracker {
    /**
     * -1 is the no-sequence sentinel that getHasSequence checks for.
     */
    public int trackedPointerId = -1;
    public boolean motionWasObserved;

    public final boolean getHasSequence() {
        return trackedPointerId != -1;
    }

    public final void end() {
        trackedPointerId = -1;
        motionWasObserved = false;
    }

    /**
     * A second pointer abandons the current sequence, the same reset as end().
     */
    public final void onExtraPointerDown() {
        motionWasObserved = false;
        trackedPointerId = -1;
    }
}
