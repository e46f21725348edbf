package de.velveza.adaptkey.dictionary

import java.util.Locale

/**
 * Kandidaten für den Infinitiv deutscher regelmäßiger Verben: eine typische
 * Endung wird abgeschnitten und "en" angehängt, z.B. "fahre" -> "fahren".
 */
object RegularVerbInflection {
    // Längere Endungen zuerst, damit ihre Kandidaten vorn in der Liste stehen.
    val ENDINGS = listOf("test", "ten", "tet", "te", "est", "st", "et", "t", "e")

    fun candidateInfinitives(word: String): ArrayList<String> {
        val lower = word.lowercase(Locale.ROOT)
        val candidates = ArrayList<String>()
        // Every matching ending adds a candidate: "fahrtest" yields "fahren", "fahrten",
        // "fahrteen" and "fahrtesen", in that order.
        for (ending in ENDINGS) {
            if (lower.length > ending.length && lower.endsWith(ending)) {
                candidates.add(lower.removeSuffix(ending) + "en")
            }
        }
        return candidates
    }
}
