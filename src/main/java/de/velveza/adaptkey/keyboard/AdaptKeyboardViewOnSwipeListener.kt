package de.velveza.adaptkey.keyboard

/**
 * Empty interface: implementers need to provide no behaviour.
 */
public interface AdaptKeyboardViewOnSwipeListener
