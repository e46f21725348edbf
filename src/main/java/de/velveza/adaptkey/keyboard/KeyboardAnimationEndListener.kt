package de.velveza.adaptkey.keyboard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Animation end listener shared by the page slide (0) and the space label fade (any other id).
 */
class KeyboardAnimationEndListener(
    val view: AdaptKeyboardView,
    val kind: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (this.kind) {
            0 -> {
                // Both slide fields are reset before layout and redraw, so neither pass sees the
                // finished slide.
                view.slideAnimator = null
                view.slideOutKeyRects = emptyList()
                view.requestLayout()
                view.invalidate()
            }

            else -> {
                /* Label fade done: release the fade source and the animator. */
                view.spaceLabelFadeFrom = null
                view.spaceLabelAnimator = null
                view.invalidate()
            }
        }
    }

}
