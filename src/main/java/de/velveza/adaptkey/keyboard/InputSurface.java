/*
 * Lists the three input surfaces: letters, symbols and emoji.
 */
package de.velveza.adaptkey.keyboard;

public enum InputSurface {
    LETTERS,
    SYMBOLS,
    EMOJI;
}
