package de.velveza.adaptkey.keyboard

/**
 * Declares no members; it serves only as a type.
 */
interface AdaptKeyboardViewOnBackspaceRepeatEndListener
