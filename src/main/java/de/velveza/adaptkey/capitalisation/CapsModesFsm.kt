package de.velveza.adaptkey.capitalisation

/** Capitalisation mode helpers. */
object CapsModesFsm {
    /**
     * Needs two or more characters, all uppercase: "AB" is true, "A" and "A1" are false.
     */
    fun isAcronym(word: String): Boolean =
        word.length >= 2 && word.all { it.isUpperCase() }
}
