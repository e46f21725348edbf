/*
 * Lists navigation modes, with UNKNOWN as fallback; Companion is empty.
 */
package de.velveza.adaptkey.keyboard;

public enum NavigationMode {
    THREE_BUTTON,
    TWO_BUTTON,
    GESTURAL,
    UNKNOWN;

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();
}
