/*
 * Declares three named strategies for laying out a long-press popup row.
 */
package de.velveza.adaptkey.keyboard;

public final class HorizontalLongPressPopup {
    public enum PopupRowStrategy {
        CENTRED,
        DRIFT_CLAMPED,
        REVERSED,
    }
}
