/*
 * Animation listener that moves the keyboard's cursor-control crosshair along a straight line
 * between two points, interpolating on the animator's float value and redrawing on each frame.
 */
package de.velveza.adaptkey.keyboard

import android.animation.ValueAnimator

class CrosshairUpdateListener(
    private val view: AdaptKeyboardView,
    private val fromX: Float,
    private val toX: Float,
    private val fromY: Float,
    private val toY: Float
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val v = animator.animatedValue as Float
        view.cursorControlCrosshairX = fromX + (toX - fromX) * v
        view.cursorControlCrosshairY = fromY + (toY - fromY) * v
        view.invalidate()
    }
}
