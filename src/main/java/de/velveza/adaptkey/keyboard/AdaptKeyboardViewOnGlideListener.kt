package de.velveza.adaptkey.keyboard

/**
 * An empty interface; it adds no methods to implementers.
 */
public interface AdaptKeyboardViewOnGlideListener
