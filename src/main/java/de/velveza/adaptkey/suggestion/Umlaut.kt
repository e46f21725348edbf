package de.velveza.adaptkey.suggestion

import java.util.LinkedHashSet

/**
 * German ASCII-folding: ä→a, ö→o, ü→u, ß→ss, as the German policy of [DiacriticFolding].
 */
object Umlaut : DiacriticFolding {

    /**
     * a→ä, o→ö, u→ü as separate per-letter alternatives for [unfoldCandidates] so
     * a query spanning several of these letters expands as a cross product.
     */
    private val VOWEL_UNFOLD = mapOf('a' to 'ä', 'o' to 'ö', 'u' to 'ü')

    private fun unfold(
        s: String,
        i: Int,
        builder: StringBuilder,
        out: LinkedHashSet<String>
    ) {
        // Cap the number of generated candidates.
        if (out.size >= 32) return
        // The size cap is checked on entry, so at most 32 candidates are kept, though n expandable
        // letters could give 2^n.
        if (i >= s.length) {
            out.add(builder.toString())
            return
        }
        val ch = s[i]
        // Only lowercase a, o and u expand; uppercase vowels pass through unchanged.
        val replacement = VOWEL_UNFOLD[ch]
        if (replacement != null) {
            // Branch: keep the literal latin letter, or substitute its umlaut.
            builder.append(ch)
            unfold(s, i + 1, builder, out)
            // Undo each append so the sibling branch starts from the same prefix.
            builder.setLength(builder.length - 1)
            builder.append(replacement)
            unfold(s, i + 1, builder, out)
            builder.setLength(builder.length - 1)
        } else if (ch == 's' && i + 1 < s.length && s[i + 1] == 's') {
            // Branch: 'ss' (consume both for the literal, one ß for the substitute).
            builder.append("ss")
            // 'ss' is matched left to right, so 'sss' becomes 'ss'+'s' or 'ß'+'s'.
            unfold(s, i + 2, builder, out)
            builder.setLength(builder.length - 2)
            builder.append('ß')
            unfold(s, i + 2, builder, out)
            builder.setLength(builder.length - 1)
        } else {
            builder.append(ch)
            unfold(s, i + 1, builder, out)
            builder.setLength(builder.length - 1)
        }
    }

    /**
     * Fold every German diacritic to its canonical latin form. No `ss→ß`
     * expansion — see [unfoldCandidates] for the `ß`/umlaut substitution.
     */
    override fun fold(s: String): String {
        // Uppercase umlauts fold to lowercase letters, e.g. 'Ärger' gives 'arger'.
        val out = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                'ä', 'Ä' -> out.append('a')
                'ö', 'Ö' -> out.append('o')
                'ü', 'Ü' -> out.append('u')
                'ß' -> out.append("ss")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    /**
     * Folding variants: [a, b] when the two foldings differ, [a] otherwise.
     * The full fold is always key[0]; the `ß→s` fold is key[1] when present.
     */
    override fun foldVariants(s: String): List<String> {
        // VARIANT 1: fold ß→ss.
        val a = fold(s)
        // VARIANT 2: fold ß→s.
        val sb = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                'ä', 'Ä' -> sb.append('a')
                'ö', 'Ö' -> sb.append('o')
                'ü', 'Ü' -> sb.append('u')
                'ß' -> sb.append('s')
                else -> sb.append(c)
            }
        }
        val b = sb.toString()
        // 'Straße' gives [Strasse, Strase]; 'Käse' has no ß, so one entry returns.
        return if (a == b) listOf(a) else listOf(a, b)
    }

    override fun unfoldCandidates(text: String): List<String> {
        val out = LinkedHashSet<String>()
        // 'Muss' yields Muss, Muß, Müss, Müß; the set drops the repeated literal.
        out.add(text) // keep the user's literal spelling first
        unfold(text, 0, StringBuilder(), out)
        return out.toList()
    }

    override fun variantsOf(c: Char): Set<Char> =
        VOWEL_UNFOLD[c]?.let { setOf(it) } ?: emptySet()
}
