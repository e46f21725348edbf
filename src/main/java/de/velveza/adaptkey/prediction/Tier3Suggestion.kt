/*
 * Pairs one suggested word with its confidence as a Double.
 */
package de.velveza.adaptkey.prediction

data class Tier3Suggestion(val word: String, val confidence: Double)
