/*
 * Lays out six equal-width square buttons in one horizontal row and sends each click to a listener
 * property that can be replaced at any time. A downward drag over the row is passed to a
 * SwipeDownTracker and reported through the swipe-down listener. The tracker sees events from both
 * interception and the row's own touch handling.
 */
package de.velveza.adaptkey.keyboard

import android.content.Context
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout

import de.velveza.adaptkey.R
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.gesture.SwipeDownTracker
import de.velveza.adaptkey.squareIconButton


/** The extra row above the keyboard: emoji, settings, credential mode, touch zones, URL mode and glide buttons. */
class ExtraRowView(context: Context) : LinearLayout(context) {
    /**
     * Single-method interfaces, so Kotlin callers can set each listener as a lambda.
     */
    fun interface OnEmojiClickListener {
        fun onEmojiClick()
    }

    fun interface OnSettingsClickListener {
        fun onSettingsClick()
    }

    fun interface OnCredentialModeClickListener {
        fun onCredentialModeClick()
    }

    fun interface OnTouchZoneToggleClickListener {
        fun onTouchZoneToggleClick()
    }

    fun interface OnUrlModeToggleClickListener {
        fun onUrlModeToggleClick()
    }

    fun interface OnGlideToggleClickListener {
        fun onGlideToggleClick()
    }

    fun interface OnSwipeDownListener {
        fun onSwipeDown()
    }

    /**
     * All listeners start null; a click or swipe with no listener set does nothing, because each
     * call goes through ?.
     */
    var onEmojiClickListener: OnEmojiClickListener? = null
    var onSettingsClickListener: OnSettingsClickListener? = null
    var onCredentialModeClickListener: OnCredentialModeClickListener? = null
    var onTouchZoneToggleClickListener: OnTouchZoneToggleClickListener? = null
    var onUrlModeToggleClickListener: OnUrlModeToggleClickListener? = null
    var onGlideToggleClickListener: OnGlideToggleClickListener? = null
    var onSwipeDownListener: OnSwipeDownListener? = null

    /**
     * Each initializer adds its button to the row as it runs, so declaration order is
     * left-to-right order: emoji, settings, credentials, touch zones, URL, glide.
     */
    val emojiButton = button("☺", R.string.extra_emoji) { onEmojiClickListener?.onEmojiClick() }
    val settingsButton = button("⚙", R.string.extra_settings) { onSettingsClickListener?.onSettingsClick() }
    val credentialButton = button("🔑", R.string.extra_credentials) { onCredentialModeClickListener?.onCredentialModeClick() }
    val touchZoneButton = button("◎", R.string.extra_touch_zones) { onTouchZoneToggleClickListener?.onTouchZoneToggleClick() }
    val urlButton = button("/", R.string.extra_url_mode) { onUrlModeToggleClickListener?.onUrlModeToggleClick() }
    val glideButton = button("〰", R.string.extra_glide) { onGlideToggleClickListener?.onGlideToggleClick() }

    /**
     * The tracker is built with 40 dp converted to pixels at construction, so the distance scales
     * with screen density.
     */
    private val swipeDown = SwipeDownTracker(context.dp(40).toFloat())

    /**
     * The click lambda reads the listener property only when clicked, so listeners set after
     * construction still take effect.
     */
    private fun button(text: String, description: Int, onClick: () -> Unit): Button =
        context.squareIconButton(text, context.getString(description)).also {
            // Width 0 with weight 1 makes the six buttons split the row's width equally; the
            // height is a fixed 48 dp.
            it.layoutParams = LayoutParams(0, context.dp(48), 1f)
            it.setOnClickListener { onClick() }
            addView(it)
        }

    // A downward drag of the row is a swipe down; the row's buttons then get no click.
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        swipeDown.track(event) { onSwipeDownListener?.onSwipeDown() }

    /**
     * Touches that no button takes reach this method and go to the same tracker. Returning true
     * claims the gesture from ACTION_DOWN, so the row keeps receiving its later move events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onInterceptTouchEvent(event)
        return true
    }
}
