package de.velveza.adaptkey.keyboard

import java.util.Locale

/** The rows every layout shares: number keys and the bottom rows; and the default letter hints. */
object KeyboardLayout {
    /** Long-press hints of the Latin letters where a language's hints file gives none. */
    val DEFAULT_LETTER_HINTS: Map<Char, String> = mapOf('a' to "ä", 'o' to "ö", 'u' to "ü", 's' to "ß")

    fun numberKey(c: Char): Key = Key(label = c.toString(), code = KeyCode.CHAR, char = c)

    /** Symbol key, comma, emoji key, space, period, apostrophe key and enter. */
    fun lettersBottomRow(proportions: KeyProportions, bottomRowOption: Boolean): List<Key> =
        TODO("Keyboard layouts: letter rows for every language, number row, bottom rows, symbol and number pages")

    /** The bottom row of URL fields: the locale's ccTLD, "/" and ".". */
    fun urlBottomRow(proportions: KeyProportions, locale: Locale): List<Key> =
        TODO("Keyboard layouts: letter rows for every language, number row, bottom rows, symbol and number pages")

    /** The bottom row of e-mail fields, with "@". */
    fun emailBottomRow(proportions: KeyProportions, locale: Locale): List<Key> =
        TODO("Keyboard layouts: letter rows for every language, number row, bottom rows, symbol and number pages")
}
