/*
 * Animation listener that copies the animator's float value into one of two progress fields on the
 * keyboard view, chosen once by kind, and requests a redraw on every frame.
 */
package de.velveza.adaptkey.keyboard

import android.animation.ValueAnimator

class KeyboardAnimationUpdateListener(
    private val view: AdaptKeyboardView,
    /** 0 animates `slideProgress`, any other value `spaceLabelFadeProgress`. */
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                view.slideProgress = animator.animatedValue as Float
                view.invalidate()
            }
            else -> {
                view.spaceLabelFadeProgress = animator.animatedValue as Float
                view.invalidate()
            }
        }
    }
}
