package de.velveza.adaptkey.keyboard

import android.content.Context
import android.widget.LinearLayout

/** The extra row above the keyboard: emoji, settings, credential mode, touch zones, URL mode and glide buttons. */
class ExtraRowView(context: Context) : LinearLayout(context) {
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
}
