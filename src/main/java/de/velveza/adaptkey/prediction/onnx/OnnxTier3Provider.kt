package de.velveza.adaptkey.prediction.onnx

import android.content.Context

import de.velveza.adaptkey.prediction.Tier3Provider
import de.velveza.adaptkey.prediction.Tier3Request
import de.velveza.adaptkey.prediction.Tier3Result

/**
 * Tier-3 provider backed by the imported model in `filesDir/tier3-model/`, run through
 * [OnnxCausalLmSession] with a byte-level BPE tokenizer.
 */
class OnnxTier3Provider(private val context: Context) : Tier3Provider {
    override fun isAvailable(): Boolean = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")

    override fun predict(request: Tier3Request): Tier3Result = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")
}
