/*
 * Holds a list of next-word suggestions, and EMPTY is one shared result that has none.
 */
package de.velveza.adaptkey.prediction

/** Tier 3 next-word suggestions. */
data class Tier3Result(
    val suggestions: List<Tier3Suggestion>,
    val capitalisation: Nothing? = null, // always null
) {
    companion object {
        @JvmField
        val EMPTY = Tier3Result(emptyList())
    }
}
