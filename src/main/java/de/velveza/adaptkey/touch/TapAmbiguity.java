package de.velveza.adaptkey.touch;

/**
 * Reordering the constants changes their ordinal() values and compareTo order.
 */
public enum TapAmbiguity {
    /** No ambiguity. */
    NONE,
    /** Ambiguity involving the space bar. */
    SPACE_AMBIGUOUS,
    /** Ambiguity between letter/symbol keys. */
    LETTER_AMBIGUOUS
}
