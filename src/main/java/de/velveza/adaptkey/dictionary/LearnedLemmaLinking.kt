package de.velveza.adaptkey.dictionary

import java.util.Locale

/**
 * Verknüpft vom Nutzer gelernte Wörter mit bekannten Grundformen im Wörterbuch.
 */
object LearnedLemmaLinking {
    // Nomen-Flexionsendungen.
    val NOUN_ENDINGS = listOf("nen", "ern", "en", "es", "er", "e", "n", "s")

    // Adjektiv-Flexionsendungen.
    val ADJECTIVE_ENDINGS = listOf(
        "em", "er", "ere", "eren", "erem", "erer", "eres",
        "ste", "sten", "stem", "ster", "stes", "este", "esten", "estem", "ester", "estes",
    )

    /**
     * Mögliche flektierte Formen eines Lemmas.
     */
    fun candidateInflections(word: String): List<String> {
        val lower = word.lowercase(Locale.ROOT)
        val out = mutableListOf<String>()
        // The result may contain duplicates, because "er" appears in both ending lists.
        out.addAll(NOUN_ENDINGS.map { lower + it })
        out.addAll(ADJECTIVE_ENDINGS.map { lower + it })
        // Requiring more than two letters leaves a non-empty stem, so "fahren" becomes "fahr" plus
        // each verb ending, for example "fahrte".
        if (lower.length > 2 && lower.endsWith("en")) {
            val stem = lower.removeSuffix("en")
            out.addAll(RegularVerbInflection.ENDINGS.map { stem + it })
        }
        return out
    }

    /**
     * Bekanntes Lemma zu einem unbekannten Wort, das auf eine bekannte Grundform
     * zurückgeht (z.B. "ausgeloggtes" → "ausgeloggt").
     */
    fun findLemma(word: String, isKnown: (String) -> Boolean): String? {
        val lower = word.lowercase(Locale.ROOT)
        // The first known match wins. Noun endings are tried before adjective endings, so
        // "schöneres" checks "schöner" via "es" before "schön" via "eres".
        for (ending in NOUN_ENDINGS + ADJECTIVE_ENDINGS) {
            if (lower.endsWith(ending) && lower.length > ending.length) {
                val lemma = lower.removeSuffix(ending)
                if (isKnown(lemma)) return lemma
            }
        }
        // regelmäßige Verben: versuche den Infinitiv auf -en
        for (infinitive in RegularVerbInflection.candidateInfinitives(lower)) {
            if (isKnown(infinitive)) return infinitive
        }
        return null
    }
}
