package de.velveza.adaptkey.language

import de.velveza.adaptkey.dictionary.CompoundSplit
import de.velveza.adaptkey.dictionary.WordChecker
import de.velveza.adaptkey.dictionary.WordLookup

/** German: compounds with Fugen elements, bound prefixes, inflection checks, decimal comma. */
internal object GermanLanguageRules : LanguageRules {
    override fun blocksAsFeminineAgentException(
        candidate: String,
        stem: String,
        stemKnownForeign: Boolean,
    ): Boolean = TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun blocksAsSplitPrefix(candidate: String, basePrior: Long): Boolean =
        TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun blocksAsCompoundPrefix(word: String, sourceMetricResolves: Boolean): Boolean =
        TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun splitCompound(
        word: String,
        lookup: WordLookup,
        isCompleteWord: WordChecker,
    ): CompoundSplit.Result? =
        TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun timeSuggestionWord(): String = "Uhr"

    override fun isPlausibleAdjectiveComparative(
        destination: String,
        isKnown: (String) -> Boolean,
    ): Boolean = TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun pinnedContinuationStopwords(): Set<String> =
        TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun bundledConfusablesBlacklist(): Set<String> =
        TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun isPlausibleVerbInflection(
        candidate: String,
        isKnown: (String) -> Boolean,
    ): Boolean = TODO("Suggestion engine: SuggestionProvider, diacritic folding, key proximity, language rules, capitalisation, token repair")

    override fun decimalCommaGluesDigits(): Boolean = true
}
