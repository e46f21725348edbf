/*
 * Carries the result of background work, tagged with a generation, the service, the text and a
 * label, and when run passes it to one of two service handlers picked by kind. These are language
 * detection and the tier-3 outcome.
 */
package de.velveza.adaptkey

import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.prediction.Tier3Outcome

class AdaptKeyServiceResultPost(
    private val generation: Int,
    private val service: AdaptKeyService,
    private val text: String,
    private val label: String,
    private val value: Any?,
    private val extra: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // kind 0 needs a String and a Language; every other value needs a Tier3Outcome and a
        // List, otherwise the casts throw.
        when (kind) {
            // The generation is forwarded unchanged to both handlers; nothing here checks it.
            0 ->
                AdaptKeyService.applyLanguageDetection(
                    generation,
                    service,
                    text,
                    label,
                    value as String,
                    extra as Language,
                )
            else ->
                AdaptKeyService.applyTier3Outcome(
                    generation,
                    service,
                    text,
                    label,
                    value as Tier3Outcome,
                    extra as List<Any?>,
                )
        }
    }
}
