package de.velveza.adaptkey.suggestion

/** Computes the suggestion bar's words for the word being typed. */
interface SuggestionProvider {
    /**
     * Suggestions for [input] after [previousWord] and, before it, [priorWord], best first;
     * [allowWideSearch] allows the wider correction searches. Stops early once [isCancelled].
     */
    fun suggestionsFor(
        input: String,
        previousWord: String?,
        priorWord: String?,
        allowWideSearch: Boolean,
        isCancelled: () -> Boolean,
    ): List<Suggestion>

    /** Whether [input] has at least one candidate. */
    fun hasObviousCandidate(input: String, previousWord: String?, priorWord: String?): Boolean
}
