package de.velveza.adaptkey.capitalisation;

/**
 * Keyboard capitalisation behaviour.
 */
public enum CapsMode {
    /** No automatic capitalisation at all. */
    NONE,
    /** Capitalise the first letter of each sentence. */
    SENTENCES,
    /** Capitalise every word (title case). */
    WORDS,
    /** Capitalise every letter. */
    CHARACTERS
}
