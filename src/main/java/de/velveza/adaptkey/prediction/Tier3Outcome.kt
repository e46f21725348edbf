package de.velveza.adaptkey.prediction

import de.velveza.adaptkey.suggestion.Suggestion

/**
 * The result of running the Tier-3 orchestrator once for a single keystroke / cycle.
 * @property suggestions Final ordered list of suggestions (pinned first, the rest by score).
 * @property capitalisation Capitalisation hint, if any.
 * @property activated Whether Tier 3 was consulted at all.
 * @property tier1Confidence The Tier-1 confidence estimate that drove the activation decision.
 * @property tier3 The Tier-3 result, or [Tier3Result.EMPTY] when not activated.
 */
data class Tier3Outcome(
    val suggestions: List<Suggestion>,
    val capitalisation: String? = null,
    val activated: Boolean,
    val tier1Confidence: Double,
    val tier3: Tier3Result,
)
