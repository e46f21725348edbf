/*
 * Holds one suggested word with its score and a pinned flag; score is a plain JVM field with no
 * getter.
 */
package de.velveza.adaptkey.suggestion

data class Suggestion(
    val word: String,
    @JvmField val score: Double,
    val pinned: Boolean
)
