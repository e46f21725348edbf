package de.velveza.adaptkey

import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.prediction.Tier3Outcome

class AdaptKeyServiceRunnable67(
    private val index: Int,
    private val service: AdaptKeyService,
    private val text: String,
    private val label: String,
    private val value: Any?,
    private val extra: Any?,
    private val classId: Int,
) : Runnable {
    override fun run() {
        // classId 0 needs a String and a Language; every other value needs a Tier3Outcome and a
        // List, otherwise the casts throw.
        when (classId) {
            0 ->
                AdaptKeyService.lambda67Case0(
                    index,
                    service,
                    text,
                    label,
                    value as String,
                    extra as Language,
                )
            else ->
                AdaptKeyService.lambda67Default(
                    index,
                    service,
                    text,
                    label,
                    value as Tier3Outcome,
                    extra as List<Any?>,
                )
        }
    }
}
