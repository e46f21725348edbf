package de.velveza.adaptkey.language

import de.velveza.adaptkey.suggestion.Umlaut

/** Maps a language to its language-specific diacritic folding. */
internal object DiacriticFoldingRegistry {
    /**
     * Languages missing from this map have no folding.
     */
    val FOLDINGS = mapOf(Language.GERMAN to Umlaut)
}
