package de.velveza.adaptkey.prediction

import de.velveza.adaptkey.suggestion.Suggestion

/**
 * Decides whether Tier 3 should run for the current input, consults its provider when it should, and
 * blends the result into the Tier-1/Tier-2 suggestions.
 *
 * Tier 3 runs when the provider is available and the Tier-1 confidence is below
 * [LlmActivationThreshold.confidenceThreshold].
 *
 * Otherwise Tier 3 is skipped entirely.
 */
class Tier3Orchestrator(
    val provider: Tier3Provider = NoopTier3Provider.INSTANCE,
) {

    fun predict(
        input: String,
        previousWord: String?,
        sentence: String,
        tier1: List<Suggestion>,
        threshold: LlmActivationThreshold,
        limit: Int,
    ): Tier3Outcome {
        // Activation signal: the best positive Tier-1 score as a share of the sum of all
        // positive Tier-1 scores.
        val positiveScores = tier1.map { it.score }.filterTo(ArrayList()) { it > 0.0 }
        // Best positive score over the sum of positive scores: 3, 1 and -2 give 3 / 4 = 0.75. With
        // no positive score this is 0.0.
        val tier1Confidence: Double = if (positiveScores.isEmpty()) {
            0.0
        } else {
            val total = positiveScores.sum()
            val max = positiveScores.maxOrNull() ?: 0.0
            (max / total).coerceIn(0.0, 1.0)
        }

        val tier3: Tier3Result
        val shouldRun = provider.isAvailable &&
            tier1Confidence < threshold.confidenceThreshold
        if (shouldRun) {
            tier3 = provider.predict(
                Tier3Request(input = input, previousWord = previousWord, sentence = sentence),
            )
        } else {
            tier3 = Tier3Result.EMPTY
        }

        return Tier3Outcome(
            suggestions = if (shouldRun) {
                blend(tier1 = tier1, tier3 = tier3.suggestions, limit = limit)
            } else {
                // When skipped, Tier-1 suggestions are returned unchanged and are not cut to
                // limit.
                tier1
            },
            activated = shouldRun,
            tier1Confidence = tier1Confidence,
            tier3 = tier3,
        )
    }

    /**
     * Merges Tier-1 candidates with Tier-3 suggestions.
     * Pinned Tier-1 suggestions still come first.
     */
    private fun blend(
        tier1: List<Suggestion>,
        tier3: List<Tier3Suggestion>,
        limit: Int,
    ): List<Suggestion> {
        if (limit <= 0) return emptyList()

        // Scales Tier-1 scores so the best becomes 1.0. Falls back to 1.0 when no score is
        // positive, avoiding division by zero.
        val maxBase = tier1.maxOfOrNull { it.score }?.takeIf { it > 0.0 } ?: 1.0
        // Merge by normalised confidence. Keep pinned suggestions first, then the
        // remaining candidates by descending score.
        val scores = LinkedHashMap<String, Double>()
        val pinned = ArrayList<String>()

        for (s in tier1) {
            // Repeated words add up across both tiers: with maxBase 4, a Tier-1 score of 2 gives
            // 0.5, and a Tier-3 confidence of 0.3 raises it to 0.8.
            scores[s.word] = (scores[s.word] ?: 0.0) + s.score / maxBase
            if (s.pinned && s.word !in pinned) pinned += s.word
        }

        for (s in tier3) {
            scores[s.word] = (scores[s.word] ?: 0.0) + s.confidence
        }

        val pinnedAvailable = pinned.toHashSet()
        val pinnedFirst = ArrayList<Suggestion>()
        // Pinned suggestions first.
        for (p in pinned) {
            val score = scores[p] ?: continue
            pinnedFirst += Suggestion(word = p, score = score, pinned = true)
        }
        val result = ArrayList<Suggestion>(pinnedFirst.size + 10)
        result += pinnedFirst
        // Remaining by descending score.
        scores.entries
            .asSequence()
            .filterNot { it.key in pinnedAvailable }
            .map { Suggestion(word = it.key, score = it.value, pinned = false) }
            .sortedByDescending { it.score }
            .let { result += it }
        // Pinned words can fill the whole limit. Ties keep insertion order because the sort is
        // stable.
        return result.take(limit)
    }

}
