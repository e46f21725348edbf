package de.velveza.adaptkey.keyboard;

/**
 * Stage of the cursor-control gesture: cursor or selection.
 */
public enum CursorControlGesture$Stage {
    CURSOR,
    SELECTION,
}
