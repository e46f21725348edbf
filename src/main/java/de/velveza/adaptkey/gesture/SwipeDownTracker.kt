package de.velveza.adaptkey.gesture

import android.view.MotionEvent

import de.velveza.adaptkey.classifySwipe

/**
 * Tells a downward drag across a row (over its buttons or not) from a tap, for the suggestion bar and
 * the extra row: [track] reports the swipe once per touch and then answers true, so the row takes the
 * touch from its children.
 */
class SwipeDownTracker(private val minDistancePx: Float) {
    private var downX = 0f
    private var downY = 0f
    private var swiped = false

    fun track(event: MotionEvent, onSwipeDown: () -> Unit): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                swiped = false
            }
            MotionEvent.ACTION_MOVE ->
                if (!swiped && classifySwipe(event.x - downX, event.y - downY, minDistancePx) == SwipeDirection.DOWN) {
                    swiped = true
                    onSwipeDown()
                }
        }
        return swiped
    }
}
