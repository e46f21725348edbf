/*
 * Gives the fallback answer to every LanguageRules question: false, null or an empty set. Nothing
 * is blocked, split or accepted as an inflection, and no time word is offered.
 */
package de.velveza.adaptkey.language

import de.velveza.adaptkey.dictionary.CompoundSplit
import de.velveza.adaptkey.dictionary.WordChecker
import de.velveza.adaptkey.dictionary.WordLookup

/** Rules for languages without their own: blocks nothing, splits nothing, has no stopwords. */
internal object PlainLanguageRules : LanguageRules {
    /**
     * Ignores all its arguments; no candidate is ever rejected as a feminine-agent split.
     */
    override fun blocksAsFeminineAgentException(
        candidate: String,
        stem: String,
        stemIsNoun: Boolean,
    ): Boolean = false

    override fun blocksAsSplitPrefix(candidate: String, frequency: Long): Boolean = false

    override fun blocksAsCompoundPrefix(word: String, followedByNoun: Boolean): Boolean = false

    /**
     * No compound is ever split; the lookups are never consulted.
     */
    override fun splitCompound(
        word: String,
        lookup: WordLookup,
        isCompleteWord: WordChecker,
    ): CompoundSplit.Result? = null

    // No word follows a time.
    override fun timeSuggestionWord(): String = ""

    /**
     * isKnown is never called, so this costs no dictionary lookup.
     */
    override fun isPlausibleAdjectiveComparative(
        word: String,
        isKnown: (String) -> Boolean,
    ): Boolean = false

    override fun pinnedContinuationStopwords(): Set<String> = emptySet()

    override fun bundledConfusablesBlacklist(): Set<String> = emptySet()

    /**
     * Like the comparative check, this never calls isKnown.
     */
    override fun isPlausibleVerbInflection(
        candidate: String,
        isKnown: (String) -> Boolean,
    ): Boolean = false

    /**
     * Returns false here; GermanLanguageRules returns true.
     */
    override fun decimalCommaGluesDigits(): Boolean = false
}
