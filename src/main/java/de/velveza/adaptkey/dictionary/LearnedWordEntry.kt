/*
 * Immutable learned word with its frequency, lastTouched value, word classes and optional lemma.
 */
package de.velveza.adaptkey.dictionary

data class LearnedWordEntry(
    val word: String,
    val frequency: Long,
    @JvmField val lastTouched: Long,
    val partsOfSpeech: Set<PartOfSpeech>,
    val lemma: String?,
)
