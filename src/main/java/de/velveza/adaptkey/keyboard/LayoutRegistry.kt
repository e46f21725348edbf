/*
 * Maps each language to the key arrangement its letter rows are built from.
 */
package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.language.Language

/** Which key arrangement each language types with. */
object LayoutRegistry {
    /**
     * Only the languages named here leave QWERTY; any other Language value, including one added
     * later, falls through to the else branch.
     */
    fun kindFor(language: Language): LayoutKind = when (language) {
        Language.GERMAN, Language.CZECH, Language.SLOVAK, Language.HUNGARIAN, Language.CROATIAN,
        Language.BOSNIAN -> LayoutKind.LATIN_QWERTZ
        Language.FRENCH -> LayoutKind.LATIN_AZERTY
        Language.AZERBAIJANI -> LayoutKind.LATIN_AZERBAIJANI
        Language.GREEK -> LayoutKind.GREEK
        Language.SERBIAN -> LayoutKind.SERBIAN_CYRILLIC
        Language.RUSSIAN -> LayoutKind.RUSSIAN_CYRILLIC
        Language.UKRAINIAN -> LayoutKind.UKRAINIAN_CYRILLIC
        else -> LayoutKind.LATIN_QWERTY
    }
}
