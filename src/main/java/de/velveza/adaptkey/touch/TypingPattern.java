package de.velveza.adaptkey.touch;

/**
 * The typing pattern detected from the touch history.
 */
public enum TypingPattern {
    /** Typing with both thumbs. */
    TWO_THUMBS,
    /** Right thumb only. */
    RIGHT_THUMB,
    /** Left thumb only. */
    LEFT_THUMB,
    /** Right index finger. */
    RIGHT_INDEX_FINGER,
    /** Left index finger. */
    LEFT_INDEX_FINGER,
    /** Not yet determined. */
    UNKNOWN
}
