package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.touch.AmbiguityResult

/**
 * Receives a released key with its press point, the ambiguity verdict and the record weight.
 */
public fun interface AdaptKeyboardViewOnKeyListener {
    /**
     * As a fun interface, a lambda taking these five arguments implements it.
     */
    public fun onKey(key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double)
}
