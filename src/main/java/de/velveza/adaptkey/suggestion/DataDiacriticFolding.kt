package de.velveza.adaptkey.suggestion

/**
 * Folding read from a language's `diacritics.tsv`: each base letter with the variants that fold
 * to it, e.g. 'e' to [é, è, ê].
 */
class DataDiacriticFolding(private val variantsByBase: Map<Char, List<Char>>) : DiacriticFolding {

    private val baseByVariant: Map<Char, Char> = buildMap {
        for ((base, variants) in variantsByBase) {
            for (variant in variants) {
                put(variant, base)
                // An uppercase variant folds to the lowercase base, as Umlaut folds 'Ä' to 'a'.
                put(variant.uppercaseChar(), base)
            }
        }
    }

    override fun fold(text: String): String {
        val out = StringBuilder(text.length)
        for (c in text) out.append(baseByVariant[c] ?: c)
        return out.toString()
    }

    override fun foldVariants(surface: String): List<String> = listOf(fold(surface))

    override fun unfoldCandidates(text: String): List<String> {
        val out = LinkedHashSet<String>()
        out.add(text) // the literal spelling first
        unfold(text, 0, StringBuilder(), out)
        return out.toList()
    }

    override fun variantsOf(folded: Char): Set<Char> = variantsByBase[folded]?.toSet() ?: emptySet()

    private fun unfold(s: String, i: Int, builder: StringBuilder, out: LinkedHashSet<String>) {
        // The same cap as Umlaut's: at most 32 candidates.
        if (out.size >= 32) return
        if (i >= s.length) {
            out.add(builder.toString())
            return
        }
        val ch = s[i]
        builder.append(ch)
        unfold(s, i + 1, builder, out)
        builder.setLength(builder.length - 1)
        for (variant in variantsByBase[ch].orEmpty()) {
            builder.append(variant)
            unfold(s, i + 1, builder, out)
            builder.setLength(builder.length - 1)
        }
    }
}
