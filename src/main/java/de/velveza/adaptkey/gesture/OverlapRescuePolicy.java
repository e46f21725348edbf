/*
 * Declares Refusal, six named reasons for refusing an overlap rescue.
 */
package de.velveza.adaptkey.gesture;

public final class OverlapRescuePolicy {
    public enum Refusal {
        NO_PRESS,
        ALREADY_PARKED,
        LONG_PRESS_FIRED,
        POPUP_OPEN,
        BACKSPACE_HOLD,
        GLIDE_CLAIMED,
    }
}
