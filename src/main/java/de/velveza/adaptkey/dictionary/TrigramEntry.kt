package de.velveza.adaptkey.dictionary

/** Frequency of a three-word sequence. */
data class TrigramEntry(
    val previousPreviousWord: String,
    val previousWord: String,
    val word: String,
    val count: Long,
)
