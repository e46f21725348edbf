package de.velveza.adaptkey.keyboard;

/**
 * Placement of a long-press popup row relative to its key.
 */
public enum HorizontalLongPressPopup$PopupRowStrategy {
    CENTRED,
    DRIFT_CLAMPED,
    REVERSED,
}
