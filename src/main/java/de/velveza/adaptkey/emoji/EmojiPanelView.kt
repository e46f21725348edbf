package de.velveza.adaptkey.emoji

import android.content.Context
import android.widget.LinearLayout

/** The emoji panel: category tabs, the emoji grid and the search field. */
class EmojiPanelView(context: Context) : LinearLayout(context) {
    fun interface OnEmojiSelectedListener {
        fun onEmojiSelected(emoji: String)
    }

    fun interface OnSearchListener {
        fun onSearchActiveChanged(active: Boolean)
    }
}
