package de.velveza.adaptkey.keyboard

/**
 * Member-free type; any class can implement it without adding code.
 */
public interface AdaptKeyboardViewOnCursorControlListener
