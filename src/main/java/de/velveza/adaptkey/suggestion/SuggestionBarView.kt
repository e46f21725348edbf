package de.velveza.adaptkey.suggestion

import android.content.Context
import android.widget.LinearLayout

/** The row of suggestion chips above the keyboard. */
class SuggestionBarView(context: Context) : LinearLayout(context) {
    fun interface OnItemClickListener {
        fun onItemClick(index: Int, suggestion: Suggestion)
    }

    fun interface OnBlacklistListener {
        fun onBlacklist(word: String)
    }

    fun interface OnForgetLearnedListener {
        fun onForgetLearned(word: String)
    }

    fun interface OnForbidLearnedListener {
        fun onForbidLearned(word: String)
    }

    fun interface OnBlacklistConfirmRejectedListener {
        fun onBlacklistConfirmRejected(request: BlacklistConfirmationRequest)
    }

    fun interface OnSwipeDownListener {
        fun onSwipeDown()
    }
}
