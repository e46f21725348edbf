package de.velveza.adaptkey.suggestion

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import de.velveza.adaptkey.R
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.gesture.SwipeDownTracker

/**
 * The row of suggestion chips above the keyboard. A tap on a chip reports its word; a long press
 * turns the row into the word's choices (block; forget and forbid when it is a learned word); a
 * swipe down over the row is reported as such.
 */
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

    var onItemClickListener: OnItemClickListener? = null
    var onBlacklistListener: OnBlacklistListener? = null
    var onForgetLearnedListener: OnForgetLearnedListener? = null
    var onForbidLearnedListener: OnForbidLearnedListener? = null
    var onBlacklistConfirmRejectedListener: OnBlacklistConfirmRejectedListener? = null
    var onSwipeDownListener: OnSwipeDownListener? = null

    /** Whether a word is a learned one, so its long press also offers forget and forbid. */
    var isLearned: (String) -> Boolean = { false }

    var highlightEnabled = true
    var highlightColor = Color.LTGRAY

    /** The suggestions shown, and the autocorrect candidate among them. */
    var suggestions: List<Suggestion> = emptyList()
        private set
    var highlighted: String? = null
        private set

    /** The texts of the chips on show. */
    val words: List<String>
        get() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** The clipboard chip's label and code, and its buttons: paste, paste the code, dismiss. */
    var clip: Pair<String, String?>? = null
        private set
    private var clipButtons: List<OnClickListener> = emptyList()

    private val swipeDown = SwipeDownTracker(context.dp(40).toFloat())

    init {
        orientation = HORIZONTAL
        minimumHeight = context.dp(44)
    }

    fun applyConfig(config: SuggestionConfig) {
        highlightEnabled = config.highlightEnabled
        highlightColor = config.highlightColor
        show(suggestions, highlighted)
    }

    /** Shows [list] as chips, [highlight] (the word space would put in) marked in [highlightColor]; an empty list shows the clipboard chip. */
    fun show(list: List<Suggestion>, highlight: String?) {
        suggestions = list
        highlighted = highlight
        removeAllViews()
        clip?.takeIf { list.isEmpty() }?.let { (label, code) ->
            chip(label, true) {}.setOnClickListener(clipButtons[0])
            code?.let { chip(it, false) {}.setOnClickListener(clipButtons[1]) }
            chip("✕", false) {}.setOnClickListener(clipButtons[2])
        }
        list.forEachIndexed { i, suggestion ->
            chip(suggestion.word, highlightEnabled && suggestion.word == highlight) {
                onItemClickListener?.onItemClick(i, suggestion)
            }.setOnLongClickListener {
                showChoices(suggestion.word)
                true
            }
        }
    }

    /** Sets the clipboard chip ([label] null removes it), shown while the bar has no suggestions. */
    fun showClip(label: String?, code: String?, buttons: List<OnClickListener>) {
        clip = label?.let { it to code }
        clipButtons = buttons
        show(suggestions, highlighted)
    }

    /** Asks whether the word of [request] is to be blocked; keeping it is reported as a rejection. */
    fun askBlacklistConfirmation(request: BlacklistConfirmationRequest) {
        removeAllViews()
        chip(context.getString(R.string.bar_confirm_blacklist, request.word), true) {
            restoreWithout(request.word)
            onBlacklistListener?.onBlacklist(request.word)
        }
        chip(context.getString(R.string.bar_keep), false) {
            show(suggestions, highlighted)
            onBlacklistConfirmRejectedListener?.onBlacklistConfirmRejected(request)
        }
    }

    private fun showChoices(word: String) {
        removeAllViews()
        chip(context.getString(R.string.bar_blacklist, word), false) {
            restoreWithout(word)
            onBlacklistListener?.onBlacklist(word)
        }
        if (isLearned(word)) {
            chip(context.getString(R.string.bar_forget), false) {
                restoreWithout(word)
                onForgetLearnedListener?.onForgetLearned(word)
            }
            chip(context.getString(R.string.bar_forbid), false) {
                restoreWithout(word)
                onForbidLearnedListener?.onForbidLearned(word)
            }
        }
        chip("✕", false) { show(suggestions, highlighted) }
    }

    private fun restoreWithout(word: String) = show(suggestions.filter { it.word != word }, highlighted)

    private fun chip(text: String, highlight: Boolean, onClick: () -> Unit): TextView {
        val view = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            textSize = 16f
            setTextColor(Color.BLACK)
            val pad = context.dp(6)
            setPadding(pad, 0, pad, 0)
            if (highlight) {
                background = GradientDrawable().apply {
                    cornerRadius = context.dp(8).toFloat()
                    setColor(highlightColor)
                }
            }
            setOnClickListener { onClick() }
        }
        addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return view
    }

    // A downward drag of the row is a swipe down; its chips then get no click.
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        swipeDown.track(event) { onSwipeDownListener?.onSwipeDown() }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onInterceptTouchEvent(event)
        return true
    }
}
