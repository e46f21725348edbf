package de.velveza.adaptkey.dictionary

/**
 * How sure a correction must be (confidence 0.0..1.0) before space applies it
 * ([autoApplyThreshold]) or the bar offers it as a chip ([chipOfferThreshold]).
 */
enum class AutocorrectAggressiveness(val autoApplyThreshold: Double, val chipOfferThreshold: Double) {
    CONSERVATIVE(0.9, 0.6),
    BALANCED(0.75, 0.45),
    AGGRESSIVE(0.6, 0.3);

    companion object {
        @JvmField
        val DEFAULT = BALANCED
    }
}
