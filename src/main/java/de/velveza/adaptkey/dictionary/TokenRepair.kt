package de.velveza.adaptkey.dictionary

import de.velveza.adaptkey.keyboard.LayoutKind
import de.velveza.adaptkey.keyboard.RowGeometry
import de.velveza.adaptkey.language.LanguageRules
import de.velveza.adaptkey.suggestion.DiacriticFolding
import java.util.Locale

/**
 * Repairs tokens the user typed with his thumb slightly off: a letter of the space-bar row typed
 * instead of a space (split with that letter dropped), a missing space (plain split), and a
 * surplus space that cut a word's first letter off (merge).
 *
 * Only tokens the dictionary does NOT recognise get split; both parts must resolve to dictionary
 * words via [DiacriticFolding], pass the [LanguageRules] guards and reach a minimum frequency.
 * Candidates are ranked by their summed part frequencies plus bigram context.
 *
 * Pure and without Android: takes the store as a parameter, calls `resolveWord` directly.
 */
class TokenRepair(
    val store: DictionaryStore,
    val languageRules: LanguageRules,
    val diacriticFolding: DiacriticFolding,
    layoutKind: LayoutKind,
) {
    // Letters of the bottom row, resolved once per layout: a thumb aiming at the space bar may
    // hit one of them instead.
    val spaceRowLetters: Set<Char> = RowGeometry.rowsFor(layoutKind, false).last().toSet()

    /**
     * Best repaired split of [token] (lowercased), or `null` — see class doc. When [isCancelled]
     * turns true, the best candidate found so far is returned.
     */
    fun trySplit(
        token: String,
        spaceAmbiguousIndices: Set<Int>,
        precedingWord: String?,
        isCancelled: () -> Boolean,
    ): SplitResult? {
        // Locale.ROOT keeps lowercasing independent of the device locale, so the same token always
        // yields the same fragments.
        val w = token.lowercase(Locale.ROOT)
        // Four letters is the least that gives two parts of at least two letters each; a
        // dropped-letter split needs five.
        if (w.length < 4 || isAlreadyRecognised(w)) return null
        // Deletion positions: letters of the space-bar row that may stand for a missed space.
        val spaceRowIndices = w.indices.filter { w[it] in spaceRowLetters }
        // The set drops indices found by both sources. The range keeps two letters on each side of
        // the dropped one: for length 6 only i = 2 ("ab"+"def") and i = 3 ("abc"+"ef") remain.
        val indices = (spaceAmbiguousIndices + spaceRowIndices)
            .filter { it in 2..(w.length - 3) }.toSet()
        val candidates = ArrayList<Pair<SplitResult, Double>>()
        for (i in indices) {
            // On cancellation the best candidate collected so far is returned, which is null if
            // there is none yet.
            if (isCancelled()) return candidates.maxByOrNull { it.second }?.first
            val l1 = w.substring(0, i)
            val l2 = w.substring(i + 1)
            candidateAt(l1, l2, precedingWord)?.let { candidates.add(it) }
        }
        // Plain splits: a space missing between two words.
        for (i in 2..(w.length - 2)) {
            if (isCancelled()) return candidates.maxByOrNull { it.second }?.first
            val l1 = w.substring(0, i)
            val l2 = w.substring(i)
            candidateAt(l1, l2, precedingWord)?.let { candidates.add(it) }
        }
        return candidates.maxByOrNull { it.second }?.first
    }

    /**
     * Returns the split with its ranking score, or null when a guard rejects it. The score ranks
     * candidates only; SplitResult carries the separate confidence factor.
     */
    fun candidateAt(
        l1: String,
        l2: String,
        precedingWord: String?,
    ): Pair<SplitResult, Double>? {
        if (l1.length < 2 || l2.length < 2) return null
        // Left part must not be a bound compound prefix that never stands alone.
        if (languageRules.blocksAsSplitPrefix(l1, store.frequencyOf(l1))) return null
        val w1 = resolveWord(l1) ?: return null
        val w2 = resolveWord(l2) ?: return null
        // Both parts must have a frequency of at least 10 before any further checks count.
        if (w1.frequency < 10 || w2.frequency < 10) return null
        // Acronym parts only count with a high frequency.
        if (isAcronym(w1) && w1.frequency < 300) return null
        if (isAcronym(w2) && w2.frequency < 300) return null
        // Two noun parts form a real compound rather than a typo.
        if (isNoun(w1) && isNoun(w2)) return null
        // Right parts do not combine with every prefix, see [LanguageRules].
        if (languageRules.blocksAsCompoundPrefix(l1, isNoun(w2))) return null
        // Female agent compounds are no split candidates.
        if (languageRules.blocksAsFeminineAgentException(l2, l1, isNoun(w1))) return null
        // Confidence stays zero unless both parts reach a frequency of 300.
        val factor = if (w1.frequency < 300 || w2.frequency < 300) 0.0
        else CorrectionConfidence.frequencyFactor(w1.frequency, isNoun(w1)) *
            CorrectionConfidence.frequencyFactor(w2.frequency, isNoun(w2))
        // Keeps the typed fragments next to the lowercased dictionary forms, which may differ by
        // diacritics.
        val result = SplitResult(
            l1,
            l2,
            w1.word.lowercase(Locale.ROOT),
            w2.word.lowercase(Locale.ROOT),
            factor,
        )
        val frequencySum = w1.frequency.toDouble() + w2.frequency
        val contextScore =
            if (precedingWord != null) store.bigramFrequency(precedingWord, w1.word) * 10.0 else 0.0
        // Each bigram count weighs as much as ten frequency units. Frequencies 500 and 200 with a
        // bigram count of 4 and no context give 40 + 700 = 740.
        val score = store.bigramFrequency(w1.word, w2.word) * 10.0 + frequencySum + contextScore
        return result to score
    }

    /** First non-blacklisted dictionary entry among the diacritic variants of [fragment], or `null`. */
    fun resolveWord(fragment: String): WordEntry? {
        // The first variant that is not blacklisted and has an entry wins, so the order of
        // unfoldCandidates decides ties.
        for (variant in diacriticFolding.unfoldCandidates(fragment)) {
            if (store.isBlacklisted(variant)) continue
            return store.entryOf(variant) ?: continue
        }
        return null
    }

    /**
     * Merge candidate for one surplus space: [originalLetter] (the one rammed into the space bar)
     * in front of [otherHalf] — but only if [otherHalf] alone is no known word and the merge is a
     * real word or a common bigram after [precedingWord].
     */
    fun tryMerge(precedingWord: String?, originalLetter: Char, otherHalf: String): String? {
        val b = otherHalf.lowercase(Locale.ROOT)
        // A half that is already a word is left alone, so a correct space is never merged away.
        if (b.isEmpty() || store.isKnownWord(b)) return null
        val merged = "${originalLetter.lowercaseChar()}$b"
        if (store.isBlacklisted(merged)) return null
        if (store.isKnownWord(merged)) return merged
        if (precedingWord != null && store.bigramFrequency(precedingWord, merged) >= 3) return merged
        return null
    }

    // Known words and plausible inflections of known words need no repair.
    fun isAlreadyRecognised(word: String): Boolean =
        store.isKnownWord(word) ||
            languageRules.isPlausibleVerbInflection(word) { store.isKnownWord(it) } ||
            languageRules.isPlausibleAdjectiveComparative(word) { store.isKnownWord(it) }

    companion object {
        @JvmStatic
        fun isAcronym(entry: WordEntry): Boolean =
            entry.word.length >= 2 && entry.word == entry.word.uppercase(Locale.ROOT) &&
                entry.word.any { it.isLetter() }

        @JvmStatic
        fun isNoun(entry: WordEntry): Boolean =
            PartOfSpeech.NOUN in entry.partsOfSpeech ||
                PartOfSpeech.PROPER_NOUN in entry.partsOfSpeech
    }
}
