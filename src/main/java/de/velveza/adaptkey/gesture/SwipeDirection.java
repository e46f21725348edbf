/*
 * Enumerates swipe directions, with NONE for no direction.
 */
package de.velveza.adaptkey.gesture;

public enum SwipeDirection {
    NONE,
    LEFT,
    RIGHT,
    UP,
    DOWN,
}
