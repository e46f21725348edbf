package de.velveza.adaptkey.keyboard

/**
 * Has no members, so implementing it requires no methods.
 */
interface AdaptKeyboardViewOnBackspaceRepeatListener
