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
            LayoutKind.LATIN_AZERBAIJANI -> listOf("qüertyuiopöğ", "asdfghjklıə", "zxcvbnmçş")
            LayoutKind.GREEK -> listOf("ςερτυθιοπ", "ασδφγηξκλ", "ζχψωβνμ")
            LayoutKind.SERBIAN_CYRILLIC -> listOf("љњертзуиопшђ", "асдфгхјклчћж", "џцвбнм")
            // As JcukenLayout builds them.
            LayoutKind.RUSSIAN_CYRILLIC -> listOf("йцукенгшщзхъ", "фывапролджэ", "ячсмитьбю")
            LayoutKind.UKRAINIAN_CYRILLIC -> listOf("йцукенгшщзхї", "фівапролджє", "ґячсмитьбю")
        }
        return if (numberRow) listOf("1234567890") + letters else letters
    }
}
