package de.velveza.adaptkey.keyboard

/**
 * No members are declared, so it constrains nothing beyond type.
 */
public interface AdaptKeyboardViewOnLongPressListener
