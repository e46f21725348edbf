package de.velveza.adaptkey.prediction

/**
 * How unsure Tier 1 must be before Tier 3 runs: Tier 3 runs while the Tier-1 confidence (0.0..1.0)
 * is below [confidenceThreshold], so a higher threshold consults the model more often.
 */
enum class LlmActivationThreshold(val confidenceThreshold: Double) {
    /** Never runs: no confidence is below 0. */
    OFF(0.0),

    LOW(0.3),

    MEDIUM(0.5),

    HIGH(0.75);

    companion object {
        @JvmField
        val DEFAULT = MEDIUM
    }
}
