package de.velveza.adaptkey.language

import de.velveza.adaptkey.dictionary.AdjectiveInflection
import de.velveza.adaptkey.dictionary.CompoundSplit
import de.velveza.adaptkey.dictionary.CorrectionConfidence
import de.velveza.adaptkey.dictionary.RegularVerbInflection
import de.velveza.adaptkey.dictionary.WordChecker
import de.velveza.adaptkey.dictionary.WordLookup
import java.util.Locale

/** German: compounds with Fugen elements, bound prefixes, inflection checks, decimal comma. */
internal object GermanLanguageRules : LanguageRules {
    // Inseparable prefixes that never stand alone as a word.
    private val BOUND_PREFIXES = setOf("be", "emp", "ent", "ge", "miss", "ver", "zer")

    // The feminine agent suffix and its plural: "lehrerin" is no "lehrer in".
    private val FEMININE_SUFFIXES = setOf("in", "innen")

    // A present participle with the endings it takes as an adjective: "fahrend", "fahrenden".
    private val PARTICIPLE_ENDINGS = listOf("end", "ende", "enden", "endem", "ender", "endes")

    // Parts of a compound are at least this long.
    private const val MIN_PART = 3

    private val STOPWORDS = setOf(
        "der", "die", "das", "den", "dem", "des", "ein", "eine", "einen", "einem", "einer", "eines",
        "und", "oder", "aber", "dass", "wenn", "als", "wie", "ich", "du", "er", "sie", "es", "wir", "ihr",
        "in", "im", "an", "am", "auf", "aus", "bei", "mit", "nach", "von", "vom", "zu", "zum", "zur", "für",
        "ist", "nicht", "auch", "so",
    )

    // Old spellings the dictionary still holds; Umlaut unfolds "dass" to "daß", so they would be
    // offered beside the current spelling.
    private val CONFUSABLES = setOf(
        "daß", "muß", "mußte", "müßte", "wußte", "läßt", "paßt", "faßt", "laß", "bißchen", "gewiß",
        "Schluß", "Fluß", "Kuß", "Haß",
    )

    override fun blocksAsFeminineAgentException(
        candidate: String,
        stem: String,
        stemIsNoun: Boolean,
    ): Boolean = stemIsNoun && candidate.lowercase(Locale.ROOT) in FEMININE_SUFFIXES

    override fun blocksAsSplitPrefix(candidate: String, frequency: Long): Boolean =
        // Blocked even when the dictionary holds the fragment with a frequency of its own.
        candidate.lowercase(Locale.ROOT) in BOUND_PREFIXES

    // A particle prefix before a noun forms a compound ("angebot"), not two words.
    override fun blocksAsCompoundPrefix(word: String, followedByNoun: Boolean): Boolean =
        followedByNoun && word.lowercase(Locale.ROOT) in CorrectionConfidence.PLAUSIBLE_GERMAN_PREFIXES

    override fun splitCompound(
        word: String,
        lookup: WordLookup,
        isCompleteWord: WordChecker,
    ): CompoundSplit.Result? {
        // The longest known first part wins; after it the Fugen elements, longer ones first.
        for (end in word.length - MIN_PART downTo MIN_PART) {
            val firstPart = word.substring(0, end)
            if (!lookup.isKnown(firstPart)) continue
            for (fugenElement in CompoundSplit.FUGEN_ELEMENTS) {
                if (!word.startsWith(fugenElement, end)) continue
                val rest = word.substring(end + fugenElement.length)
                if (rest.length < MIN_PART) continue
                val complete = isCompleteWord.completeWord(rest) ?: continue
                return CompoundSplit.Result(firstPart, fugenElement, complete)
            }
        }
        return null
    }

    override fun timeSuggestionWord(): String = "Uhr"

    override fun isPlausibleAdjectiveComparative(
        word: String,
        isKnown: (String) -> Boolean,
    ): Boolean {
        val lower = word.lowercase(Locale.ROOT)
        // One comparative or superlative ending on a known positive: "schneller", "schnellsten".
        return AdjectiveInflection.ENDINGS.any { ending ->
            lower.length > ending.length && lower.endsWith(ending) && isKnown(lower.removeSuffix(ending))
        }
    }

    override fun pinnedContinuationStopwords(): Set<String> = STOPWORDS

    override fun bundledConfusablesBlacklist(): Set<String> = CONFUSABLES

    override fun isPlausibleVerbInflection(
        candidate: String,
        isKnown: (String) -> Boolean,
    ): Boolean {
        val lower = candidate.lowercase(Locale.ROOT)
        for (ending in PARTICIPLE_ENDINGS) {
            // The participle stands on its infinitive: "fahrenden" on "fahren".
            if (lower.length > ending.length && lower.endsWith(ending) && isKnown(lower.removeSuffix(ending) + "en")) {
                return true
            }
        }
        return RegularVerbInflection.candidateInfinitives(lower).any(isKnown)
    }

    override fun decimalCommaGluesDigits(): Boolean = true
}
