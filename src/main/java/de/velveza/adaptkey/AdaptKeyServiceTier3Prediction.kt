package de.velveza.adaptkey

import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.prediction.Tier3Orchestrator
import de.velveza.adaptkey.suggestion.Suggestion

class AdaptKeyServiceTier3Prediction(
    private val generation: Int,
    private val service: AdaptKeyService,
    private val orchestrator: Tier3Orchestrator,
    private val text: String,
    private val prefix: String,
    private val suffix: String,
    private val candidates: List<Suggestion>,
    private val threshold: LlmActivationThreshold,
    private val limit: Int,
    private val key: String,
    private val others: List<Any?>,
) : Runnable {
    /**
     * Holds every argument until run, so predictTier3 executes on whatever thread runs this Runnable
     * rather than the one that built it.
     */
    override fun run() {
        AdaptKeyService.predictTier3(generation, service, orchestrator, text, prefix, suffix, candidates, threshold, limit, key, others)
    }
}
