package de.velveza.adaptkey.keyboard

/**
 * Carries no methods; implementing it only marks the class.
 */
public interface AdaptKeyboardViewOnLongPressPopupListener
