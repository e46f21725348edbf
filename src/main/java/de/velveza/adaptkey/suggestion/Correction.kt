/*
 * Holds a corrected word and a flag for whether it is high-confidence.
 */
package de.velveza.adaptkey.suggestion

data class Correction(
    val word: String,
    val highConfidence: Boolean,
)
