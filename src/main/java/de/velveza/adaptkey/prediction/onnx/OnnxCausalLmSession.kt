/*
 * Runs greedy token generation with an ONNX causal language model and feeds each step's key/value
 * cache into the next step. The first step sends the whole prompt, and each later step sends only
 * the token just chosen, with an all-ones attention mask that covers every token so far. Each step
 * picks the largest FLOAT16 logit at the final position. The cache tensors belong to the result
 * that produced them, so that result stays open until the next run has used them.
 */
package de.velveza.adaptkey.prediction.onnx

import ai.onnxruntime.OnnxJavaType
import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.nio.ByteOrder
import java.nio.LongBuffer
import java.nio.ShortBuffer

/** ONNX session and greedy generation loop for a causal LM with a KV cache.
 * Uses FLOAT16 for KV tensors. */
internal class OnnxCausalLmSession(modelPath: String) : AutoCloseable {
    val env: OrtEnvironment = OrtEnvironment.getEnvironment()
    val session: OrtSession = env.createSession(modelPath, OrtSession.SessionOptions())

    /**
     * On the first step, these constants set the input names and the per-layer shape [1, numHeads,
     * 0, headDim].
     */
    private val numLayers = 32
    private val numHeads = 5
    private val headDim = 64

    override fun close() = session.close()

    /**
     * Has sequence length 0 and an empty buffer, so the first step attends to no cached tokens.
     */
    fun emptyKvTensor(): OnnxTensor {
        val shape = longArrayOf(1L, numHeads.toLong(), 0L, headDim.toLong())
        // Empty past sequence
        return OnnxTensor.createTensor(env, ShortBuffer.wrap(ShortArray(0)), shape, OnnxJavaType.FLOAT16)
    }

    /**
     * Returns the chosen ids in order, at most maxNewTokens of them, and returns an empty array
     * when maxNewTokens is 0.
     */
    fun generate(inputIds: IntArray, maxNewTokens: Int, stopIds: Set<Int>): IntArray {
        val generated = ArrayList<Int>(maxNewTokens)
        var inputIdsList = inputIds.map { it.toLong() }.toLongArray()
        // Total tokens fed so far, which sets the mask length: a 5-token prompt gives 5, then 6, 7
        // on later steps.
        var allInputsLen = 0
        var pastKvValues: HashMap<String, OnnxTensor>? = null
        // Result that owns the tensors in pastKvValues
        var result: OrtSession.Result? = null

        try {
            for (step in 0 until maxNewTokens) {
                val inputLen = inputIdsList.size
                allInputsLen += inputLen
                
                val inputs = HashMap<String, OnnxTensor>()
                val inputTensor = OnnxTensor.createTensor(env, LongBuffer.wrap(inputIdsList), longArrayOf(1L, inputLen.toLong()))
                
                val attentionMask = LongArray(allInputsLen) { 1L }
                val maskTensor = OnnxTensor.createTensor(env, LongBuffer.wrap(attentionMask), longArrayOf(1L, allInputsLen.toLong()))
                inputs["input_ids"] = inputTensor
                inputs["attention_mask"] = maskTensor

                val currentKvTensors = mutableListOf<OnnxTensor>()
                if (pastKvValues == null) {
                    for (i in 0 until numLayers) {
                        val kTensor = emptyKvTensor()
                        val vTensor = emptyKvTensor()
                        inputs["past_key_values.$i.key"] = kTensor
                        inputs["past_key_values.$i.value"] = vTensor
                        currentKvTensors.add(kTensor)
                        currentKvTensors.add(vTensor)
                    }
                } else {
                    // Reuses the previous step's present tensors as this step's past inputs. They
                    // are not closed here, because the previous result owns them.
                    inputs.putAll(pastKvValues)
                }

                val stepResult = session.run(inputs)

                val logits = stepResult.get("logits").get() as OnnxTensor
                val seqLen = inputLen
                // Splits the 16-bit logits into seqLen equal rows, so vocabSize is the length of
                // one row.
                val logitsBuffer = logits.byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                val vocabSize = logitsBuffer.capacity() / seqLen
                // Start of the last position's row: seqLen 5 and vocabSize 1000 give offset 4000.
                val lastTokenLogitsStart = (seqLen - 1) * vocabSize

                var bestIdx = 0
                var bestScore = Float.NEGATIVE_INFINITY
                
                for (i in 0 until vocabSize) {
                    // Simple FP16 to FP32 conversion on the fly
                    val fp16 = logitsBuffer.get(lastTokenLogitsStart + i).toInt()
                    // Widens half to single precision: the sign moves to bit 31, and the 10
                    // mantissa bits shift left by 13.
                    val sign = (fp16 and 0x8000) shl 16
                    var exp = (fp16 and 0x7C00) shr 10
                    var mantissa = fp16 and 0x03FF
                    var fp32Bits = sign
                    if (exp != 0) {
                        // Exponent 31 means infinity or NaN, so it maps to the all-ones float
                        // exponent and keeps the mantissa.
                        if (exp == 31) fp32Bits = fp32Bits or 0x7F800000 or (mantissa shl 13)
                        else {
                            // Rebiases from 15 to 127: 0x3C00 (1.0) has exp 15, which becomes 127,
                            // giving bits 0x3F800000.
                            exp += 127 - 15
                            fp32Bits = fp32Bits or (exp shl 23) or (mantissa shl 13)
                        }
                    } else if (mantissa != 0) {
                        // Normalises a subnormal by shifting until bit 0x400 is set and counting
                        // the shifts. For 0x0001 there are 10 shifts, giving exp 103, that is
                        // 2^-24. A zero keeps only its sign bit.
                        exp = -1
                        do { exp++; mantissa = mantissa shl 1 } while ((mantissa and 0x0400) == 0)
                        exp = 127 - 15 - exp
                        fp32Bits = fp32Bits or (exp shl 23) or ((mantissa and 0x03FF) shl 13)
                    }
                    val score = java.lang.Float.intBitsToFloat(fp32Bits)
                    // Strict comparison keeps the lowest index on ties, and a NaN score never
                    // replaces the best.
                    if (score > bestScore) {
                        bestScore = score
                        bestIdx = i
                    }
                }

                // Frees this step's inputs. currentKvTensors holds tensors only on the first step,
                // and closing the previous result frees the cache this run consumed.
                inputTensor.close()
                maskTensor.close()
                currentKvTensors.forEach { it.close() }
                result?.close()

                // Renames the present.N outputs to past_key_values.N, and stepResult still owns
                // these tensors.
                pastKvValues = HashMap(64)
                for (i in 0 until numLayers) {
                    pastKvValues["past_key_values.$i.key"] = stepResult.get("present.$i.key").get() as OnnxTensor
                    pastKvValues["past_key_values.$i.value"] = stepResult.get("present.$i.value").get() as OnnxTensor
                }
                result = stepResult

                generated.add(bestIdx)
                // The stop id is added before this check, so it ends the returned ids.
                if (bestIdx in stopIds) break
                // Only the new token is fed next, and the cache supplies the earlier context.
                inputIdsList = longArrayOf(bestIdx.toLong())
            }
        } finally {
            // Frees the last kept result on a normal exit or when an exception is thrown.
            result?.close()
        }
        return generated.toIntArray()
    }
}
