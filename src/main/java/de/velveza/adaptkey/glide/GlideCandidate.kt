/*
 * Pairs a glide word with its ranking score and raw alignment cost.
 */
package de.velveza.adaptkey.glide

data class GlideCandidate(
    val word: String,
    @JvmField val score: Double,
    val geometricCost: Double,
)
