package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.settings.AdaptSettings
import java.util.Locale

/** What the letters' bottom row carries besides comma, space, period and enter. */
data class BottomRowOptions(val symbolKey: CombinedKeyMode, val emojiKey: Boolean, val apostropheKey: Boolean)

/** The rows of one page, top to bottom. Each row fills the keyboard's width in proportion to its keys' weights. */
data class KeyboardPage(val rows: List<List<Key>>)

/** The rows every layout shares: number keys and the bottom rows; the default letter hints; and the pages. */
object KeyboardLayout {
    /** Long-press hints of the Latin letters where a language's hints file gives none. */
    val DEFAULT_LETTER_HINTS: Map<Char, String> = mapOf('a' to "ä", 'o' to "ö", 'u' to "ü", 's' to "ß")

    /** Width of the bottom row's emoji key, paid for by comma and period ([BottomRowWeights]). */
    const val EMOJI_KEY_WEIGHT = 0.6f

    val SYMBOL_KEY = Key(label = "?123", code = KeyCode.SYMBOL, weight = KeyProportions.SIDE_KEY_WEIGHT)
    val LETTERS_KEY = Key(label = "ABC", code = KeyCode.LETTERS, weight = KeyProportions.SIDE_KEY_WEIGHT)
    val ENTER_KEY = Key(label = "⏎", code = KeyCode.ENTER, weight = KeyProportions.SIDE_KEY_WEIGHT)

    /** The number page's key that flips the sign of the number before the cursor ([SignFlip.flip]). */
    val SIGN_KEY = Key(label = "±", code = KeyCode.TEXT)

    fun numberKey(c: Char): Key = Key(label = c.toString(), code = KeyCode.CHAR, char = c)

    /**
     * The keys shown on [surface] for a language typed with [kind]: the letters (the number page in
     * number and phone fields) or symbol page [symbolPage].
     */
    fun page(
        kind: LayoutKind,
        surface: InputSurface,
        symbolPage: Int,
        settings: AdaptSettings,
        editor: EditorKind,
        locale: Locale,
    ): KeyboardPage {
        val numberPage = editor == EditorKind.NUMBER || editor == EditorKind.PHONE
        val rows = when {
            surface == InputSurface.SYMBOLS -> SymbolPages.symbolRows(symbolPage, settings.keyProportions, locale)
            numberPage -> SymbolPages.numberRows()
            else -> letterRows(kind, settings, editor, locale)
        }
        return KeyboardPage(rows)
    }

    private fun letterRows(kind: LayoutKind, settings: AdaptSettings, editor: EditorKind, locale: Locale): List<List<Key>> {
        val proportions = settings.keyProportions
        val url = editor == EditorKind.URL
        val email = editor == EditorKind.EMAIL
        val options = BottomRowOptions(settings.combinedKeyMode, settings.bottomRowEmojiKeyEnabled, settings.apostropheKeyEnabled)
        if (kind == LayoutKind.RUSSIAN_CYRILLIC || kind == LayoutKind.UKRAINIAN_CYRILLIC) {
            return rows(proportions, settings.numberRowEnabled, url, email, locale, kind == LayoutKind.UKRAINIAN_CYRILLIC, options)
        }
        val strings = RowGeometry.rowsFor(kind, settings.numberRowEnabled)
        val out = ArrayList<List<Key>>()
        for ((i, row) in strings.withIndex()) {
            out.add(when {
                i == 0 && settings.numberRowEnabled -> row.map { numberKey(it) }
                i < strings.lastIndex -> row.map { letterKey(kind, it, settings.letterHints, 1f) }
                // The row above the space bar shares its ten units with shift and backspace.
                else -> buildList {
                    add(Key(label = "⇧", code = KeyCode.SHIFT, weight = proportions.shiftWeight))
                    for (c in row) add(letterKey(kind, c, settings.letterHints, proportions.thirdRowLetterWeight(row.length)))
                    add(deleteKey(proportions))
                }
            })
        }
        out.add(
            if (url) urlBottomRow(proportions, locale)
            else if (email) emailBottomRow(proportions, locale)
            else lettersBottomRow(proportions, options)
        )
        return out
    }

    /** A letter key: Greek with its accents, any other with the first of its comma-separated [hints] and all of them on long press. */
    private fun letterKey(kind: LayoutKind, c: Char, hints: Map<Char, String>, weight: Float): Key {
        if (kind == LayoutKind.GREEK) return GreekLayout.letterKey(c, weight)
        val alternatives = hints[c]?.split(',') ?: emptyList()
        return Key(label = c.toString(), code = KeyCode.CHAR, char = c, hint = alternatives.firstOrNull(), alternatives = alternatives, weight = weight)
    }

    internal fun charKey(c: Char, weight: Float) = Key(label = c.toString(), code = KeyCode.CHAR, char = c, weight = weight)

    internal fun spaceKey(proportions: KeyProportions) = Key(label = "", code = KeyCode.SPACE, weight = proportions.spaceWeight)

    internal fun deleteKey(proportions: KeyProportions) = Key(label = "⌫", code = KeyCode.DELETE, weight = proportions.backspaceWeight)

    /** Symbol key, comma, emoji key, space, period, apostrophe key and enter. */
    fun lettersBottomRow(proportions: KeyProportions, bottomRowOption: BottomRowOptions): List<Key> {
        // The emoji key takes its width from comma and period in equal shares, so the row keeps its width.
        val funded = if (bottomRowOption.emojiKey) {
            BottomRowWeights(proportions.commaWeight - EMOJI_KEY_WEIGHT / 2, proportions.periodWeight - EMOJI_KEY_WEIGHT / 2)
        } else BottomRowWeights(proportions.commaWeight, proportions.periodWeight)
        return buildList {
            if (bottomRowOption.symbolKey != CombinedKeyMode.OFF) add(SYMBOL_KEY)
            add(charKey(',', funded.commaWeight))
            if (bottomRowOption.emojiKey) add(Key(label = "☺", code = KeyCode.EMOJI, weight = EMOJI_KEY_WEIGHT))
            add(spaceKey(proportions))
            add(charKey('.', funded.periodWeight))
            if (bottomRowOption.apostropheKey) add(charKey('\'', 1f))
            add(ENTER_KEY)
        }
    }

    /** The bottom row of URL fields: the locale's ccTLD, "/" and ".". */
    fun urlBottomRow(proportions: KeyProportions, locale: Locale): List<Key> = fieldBottomRow(proportions, locale, '/')

    /** The bottom row of e-mail fields, with "@". */
    fun emailBottomRow(proportions: KeyProportions, locale: Locale): List<Key> = fieldBottomRow(proportions, locale, '@')

    /** Symbol key, [c] in the comma's place, the ccTLD key when the locale's country has one, space, period, enter. */
    private fun fieldBottomRow(proportions: KeyProportions, locale: Locale, c: Char): List<Key> = buildList {
        add(SYMBOL_KEY)
        add(charKey(c, proportions.commaWeight))
        UrlLocale.ccTldFor(locale)?.let { add(SymbolLayout.textKey(".$it")) }
        add(spaceKey(proportions))
        add(charKey('.', proportions.periodWeight))
        add(ENTER_KEY)
    }
}
