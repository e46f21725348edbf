package de.velveza.adaptkey.keyboard

/**
 * The letter rows of each layout as strings, top to bottom; the last one is the row above the space
 * bar. With [numberRow] the digits come first.
 */
object RowGeometry {
    fun rowsFor(kind: LayoutKind, numberRow: Boolean): List<String> {
        val letters = when (kind) {
            LayoutKind.LATIN_QWERTZ -> listOf("qwertzuiop", "asdfghjkl", "yxcvbnm")
            LayoutKind.LATIN_QWERTY -> listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")
            LayoutKind.LATIN_AZERTY -> listOf("azertyuiop", "qsdfghjklm", "wxcvbn")
            // As JcukenLayout builds them.
            LayoutKind.RUSSIAN_CYRILLIC -> listOf("йцукенгшщзхъ", "фывапролджэ", "ячсмитьбю")
            LayoutKind.UKRAINIAN_CYRILLIC -> listOf("йцукенгшщзхї", "фівапролджє", "ґячсмитьбю")
            else -> TODO("Keyboard layouts: letter rows for every language, number row, bottom rows, symbol and number pages")
        }
        return if (numberRow) listOf("1234567890") + letters else letters
    }
}
