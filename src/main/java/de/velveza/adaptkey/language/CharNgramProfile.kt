package de.velveza.adaptkey.language

/**
 * One language's top-R character 2/3-grams, as ranks for the rank-distance metric: the n-th most
 * frequent gram maps to n (0-based). Built from a precomputed ranked list; a gram listed twice keeps
 * its first (best) rank.
 */
class CharNgramProfile(language: Language, orderedNgrams: List<String>) {
    val ranks: Map<String, Int> = buildMap {
        // Duplicates keep their first index, so later ranks keep gaps: [a, b, a, c] gives c rank
        // 3.
        orderedNgrams.forEachIndexed { rank, gram -> putIfAbsent(gram, rank) }
    }
}
