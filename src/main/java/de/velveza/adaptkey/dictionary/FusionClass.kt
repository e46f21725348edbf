package de.velveza.adaptkey.dictionary

/** Which fragments of a [FusionCandidate] are words on their own. */
enum class FusionClass {
    BOTH_WORDS,
    LEFT_WORD_ONLY,
    RIGHT_WORD_ONLY,
    NO_WORDS,
}
