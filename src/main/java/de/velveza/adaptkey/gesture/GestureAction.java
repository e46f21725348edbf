/*
 * Enumerates gesture outcomes, with NONE standing for no action.
 */
package de.velveza.adaptkey.gesture;

public enum GestureAction {
    NONE,
    DELETE_WORD,
    DISMISS_KEYBOARD,
    LANGUAGE_PREV,
    LANGUAGE_NEXT,
    OPEN_SYMBOL_LAYER,
    SWITCH_SURFACE_NEXT,
    SWITCH_SURFACE_PREV,
    OPEN_SETTINGS_ROW,
}
