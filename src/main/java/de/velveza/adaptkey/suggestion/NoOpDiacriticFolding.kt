package de.velveza.adaptkey.suggestion

/** The no-op default: folds nothing and knows no variants. */
object NoOpDiacriticFolding : DiacriticFolding {
    /**
     * Returns the input itself, so callers always get at least one candidate.
     */
    override fun foldVariants(surface: String): List<String> = listOf(surface)

    override fun unfoldCandidates(text: String): List<String> = listOf(text)

    override fun variantsOf(folded: Char): Set<Char> = emptySet()

    override fun fold(text: String): String = text
}
