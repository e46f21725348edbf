package de.velveza.adaptkey.dictionary

/** A word with its Wortart tags, frequency and optional lemma. */
data class WordEntry(
    val word: String,
    @JvmField val frequency: Long,
    val partsOfSpeech: Set<PartOfSpeech>,
    val lemma: String?,
)
