package de.velveza.adaptkey.prediction

import de.velveza.adaptkey.dictionary.PartOfSpeech

/**
 * The set of words derived from the same lemma ("whole word family").
 *
 * @property category The word's part of speech, if known.
 * @property lemma The bare lemma.
 * @property family The words sharing that lemma.
 */
data class Tier3FamilyResult(
    val category: PartOfSpeech?,
    val lemma: String,
    val family: List<String>,
) {
    /**
     * Shared value with no category, an empty lemma and no family words, so callers need not build
     * one.
     */
    companion object {
        /** The empty result. */
        val EMPTY = Tier3FamilyResult(category = null, lemma = "", family = emptyList())
    }
}
