package de.velveza.adaptkey.dictionary

/**
 * One fused-word suggestion candidate.
 *
 * @param fused The concatenated word.
 * @param frequency The fused word's frequency.
 * @param fragments The [FusionClass] of the candidate.
 * @param oneLetterFragment True when a fragment is a single character.
 * @param leftFrequency The frequency of the left fragment.
 * @param rightFrequency The frequency of the right fragment.
 * @param pairAttested True when the fusion is attested by the preceding context.
 */
public data class FusionCandidate(
    val fused: String,
    val frequency: Long,
    val fragments: FusionClass,
    val oneLetterFragment: Boolean,
    val leftFrequency: Long,
    val rightFrequency: Long,
    val pairAttested: Boolean,
)
