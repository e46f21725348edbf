/*
 * Runnable that hands a key press, with its touch point, ambiguity result and value, to the view's
 * onKeyListener when run. Every kind makes the same call, and a null listener means nothing
 * happens.
 */
package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.touch.AmbiguityResult

class KeyDispatchRunnable(
    private val view: AdaptKeyboardView,
    private val key: Key,
    private val x: Float,
    private val y: Float,
    private val result: AmbiguityResult,
    private val value: Double,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                view.onKeyListener?.onKey(key, x, y, result, value)
            }
            1, 2 -> {
                view.onKeyListener?.onKey(key, x, y, result, value)
            }
            else -> {
                view.onKeyListener?.onKey(key, x, y, result, value)
            }
        }
    }
}
