package de.velveza.adaptkey.capitalisation

import de.velveza.adaptkey.dictionary.PartOfSpeech

/**
 * What the editor and the text before the word say about its capitalisation: the caps mode,
 * whether the user shifted its first letter, and the hyphen segment it continues, if any.
 */
data class CapitalisationContext(
    val capsMode: CapsMode,
    val explicitFirstUpper: Boolean = false,
    val afterHyphen: Boolean = false,
    /** The segment before the hyphen, as typed. */
    val previousHyphenSegment: String? = null,
    val previousHyphenSegmentAtSentenceStart: Boolean = false,
)

/** `true` when the word is known only as a noun or proper noun. */
fun Set<PartOfSpeech>.isNounOnly(): Boolean =
    isNotEmpty() && all { it == PartOfSpeech.NOUN || it == PartOfSpeech.PROPER_NOUN }
