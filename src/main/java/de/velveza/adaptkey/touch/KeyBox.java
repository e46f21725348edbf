package de.velveza.adaptkey.touch;

/**
 * A key's id and its rectangle on the keyboard.
 */
public final class KeyBox {
    public final String id;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public KeyBox(String id, float left, float top, float right, float bottom) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
