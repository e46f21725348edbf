package de.velveza.adaptkey.keyboard

/**
 * Decides whether a typed symbol can extend a word: it must consist of letters only, contain
 * none of the Latin symbol letters, not be a listed symbol word, and be free of Greek letters
 * unless Greek is allowed.
 */
object AlternativeScript {

    // Letters that count as symbols, not as word letters.
    val LATIN_SYMBOL_LETTERS = setOf('ƒ')
    // Multi-letter symbols — see LATIN_SYMBOL_LETTERS.
    val SYMBOL_WORDS = setOf("Fr")

    fun extendsWord(symbol: String, allowGreek: Boolean): Boolean {
        // An empty symbol never extends a word.
        if (symbol.isEmpty()) return false
        // Checks single chars, so a letter stored as a surrogate pair fails here.
        if (!symbol.all { Character.isLetter(it) }) return false
        if (symbol.any { it in LATIN_SYMBOL_LETTERS }) return false
        if (symbol in SYMBOL_WORDS) return false
        if (allowGreek) return true
        // For example, "αb" returns false unless Greek is allowed.
        return symbol.none { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.GREEK }
    }
}
