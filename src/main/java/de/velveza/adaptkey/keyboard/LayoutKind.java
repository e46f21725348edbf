/*
 * Eight layout kinds: four Latin, one Greek, three Cyrillic.
 */
package de.velveza.adaptkey.keyboard;

public enum LayoutKind {
    LATIN_QWERTZ,
    LATIN_QWERTY,
    LATIN_AZERTY,
    LATIN_AZERBAIJANI,
    GREEK,
    SERBIAN_CYRILLIC,
    RUSSIAN_CYRILLIC,
    UKRAINIAN_CYRILLIC,
}
