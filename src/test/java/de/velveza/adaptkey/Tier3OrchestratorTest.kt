/*
 * Checks how Tier3Orchestrator combines a tier-3 provider with the tier-1 suggestion list. When
 * the provider is unavailable, the tier-1 list comes back unchanged. When the provider answers, it
 * is asked with the three strings it was given, and its words are merged into tier 1 with pinned
 * entries first and the result cut to the limit.
 */
package de.velveza.adaptkey

import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.prediction.NoopTier3Provider
import de.velveza.adaptkey.prediction.Tier3Orchestrator
import de.velveza.adaptkey.prediction.Tier3Provider
import de.velveza.adaptkey.prediction.Tier3Request
import de.velveza.adaptkey.prediction.Tier3Result
import de.velveza.adaptkey.prediction.Tier3Suggestion
import de.velveza.adaptkey.suggestion.Suggestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Tier3OrchestratorTest {
    /**
     * Two unpinned words with equal score and one pinned word; "home" appears here and again in
     * the provider's answer below, so its scores add up.
     */
    private val tier1 = listOf(
        Suggestion("house", 1.0, false),
        Suggestion("home", 1.0, false),
        Suggestion("the", 0.5, true),
    )

    @Test
    fun skipsWithoutAvailableProviderAndKeepsTier1() {
        // With NoopTier3Provider nothing activates, the suggestions equal tier1 exactly and the
        // tier-3 part is Tier3Result.EMPTY.
        val outcome = Tier3Orchestrator(NoopTier3Provider.INSTANCE)
            .predict("ho", null, "ho", tier1, LlmActivationThreshold.DEFAULT, 2)
        assertFalse(outcome.activated)
        assertEquals(tier1, outcome.suggestions)
        assertEquals(Tier3Result.EMPTY, outcome.tier3)
    }

    @Test
    fun blendsPinnedFirstWhenProviderAnswers() {
        var asked: Tier3Request? = null
        val provider = object : Tier3Provider {
            override fun isAvailable() = true
            override fun predict(request: Tier3Request): Tier3Result {
                asked = request
                return Tier3Result(listOf(Tier3Suggestion("hotel", 0.9), Tier3Suggestion("home", 0.6)))
            }
        }
        // With a limit of 3, "hotel" (0.9 from the provider only) ranks after house (1.0) and is
        // cut.
        val outcome = Tier3Orchestrator(provider)
            .predict("ho", "the", "the ho", tier1, LlmActivationThreshold.entries.last(), 3)
        assertTrue(outcome.activated)
        // The request carries the three string arguments of predict unchanged and in the same
        // order.
        assertEquals(Tier3Request("ho", "the", "the ho"), asked)
        // pinned first, then home (1.0 + 0.6), house (1.0) ... cut to the limit
        assertEquals(listOf("the", "home", "house"), outcome.suggestions.map { it.word })
        assertTrue(outcome.suggestions[0].pinned)
    }
}
