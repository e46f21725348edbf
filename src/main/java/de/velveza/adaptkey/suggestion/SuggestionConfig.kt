package de.velveza.adaptkey.suggestion

/** The suggestion bar's settings. */
data class SuggestionConfig(
    val maxSuggestions: Int,
    /** Delay before the bar re-sorts its words. */
    val resortDelayMs: Long,
    /** Whether the autocorrect candidate is highlighted, in [highlightColor]. */
    val highlightEnabled: Boolean,
    val highlightColor: Int,
)
