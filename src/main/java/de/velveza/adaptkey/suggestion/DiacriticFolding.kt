package de.velveza.adaptkey.suggestion

/** A language's policy for matching typed letters against letters with diacritics. */
interface DiacriticFolding {
    /** [text] with every variant letter replaced by its base letter. */
    fun fold(text: String): String

    /** The folded forms [surface] may be matched under, the full fold first. */
    fun foldVariants(surface: String): List<String>

    /** Spellings [text] may stand for, the literal text first. */
    fun unfoldCandidates(text: String): List<String>

    /** The letters with diacritics that fold to [folded]. */
    fun variantsOf(folded: Char): Set<Char>
}
