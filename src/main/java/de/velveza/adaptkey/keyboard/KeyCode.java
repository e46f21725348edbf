/*
 * Enumerates key kinds, with CHAR for ordinary character keys.
 */
package de.velveza.adaptkey.keyboard;

public enum KeyCode {
    CHAR,
    SHIFT,
    DELETE,
    ENTER,
    SPACE,
    SYMBOL,
    LETTERS,
    NUMERIC,
    EMOJI,
    TEXT,
}
