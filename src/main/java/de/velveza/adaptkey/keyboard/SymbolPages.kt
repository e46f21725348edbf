/*
 * Builds the key rows for the two symbol pages and the number page. symbolRows picks the top three
 * rows by page number, appends backspace to the third row, and adds a shared bottom row that
 * starts with the letters key. The local currency from currencySymbol fills the first page's
 * currency key, while the second page lists other currencies. numberRows returns a fixed four-row
 * grid of digits and editing keys.
 */
package de.velveza.adaptkey.keyboard

import de.velveza.adaptkey.keyboard.SymbolLayout.charKey
import java.util.Currency
import java.util.Locale

/** The two symbol pages ([PanelNavigation] moves between them) and the number page of number and phone fields. */
internal object SymbolPages {
    /** The currency symbol of the locale's country, else of its currency, else the most relevant one. */
    fun currencySymbol(locale: Locale): String {
        // Currency.getInstance throws for a locale whose country has no supported ISO code, such
        // as a language-only locale; runCatching turns that into a null code.
        val code = runCatching { Currency.getInstance(locale).currencyCode }.getOrNull()
        // The lookup tries the country map, then the currency-code map, then the first entry of
        // RELEVANCE_ORDER; the cast requires whichever value is found to be a String.
        return (CurrencyLocale.COUNTRY_SYMBOLS[locale.country] ?: CurrencyLocale.CODE_SYMBOLS[code]
            ?: CurrencyLocale.RELEVANCE_ORDER[0]) as String
    }

    /** The local currency, with the common ones on long press. */
    private fun currencyKey(symbol: String): Key {
        val common = CommonCurrencies.COMMON_CURRENCY_SYMBOLS.map { it as String }
        // A one-character symbol becomes a char key. A longer symbol becomes a text key that
        // enters the whole string.
        return if (symbol.length == 1) charKey(symbol[0], alternatives = common)
        else SymbolLayout.textKey(symbol, alternatives = common)
    }

    fun symbolRows(symbolPage: Int, proportions: KeyProportions, locale: Locale): List<List<Key>> {
        val local = currencySymbol(locale)
        // Only page 2 gets the second layout; every other page number, 0 and 1 included, gets the
        // first page.
        val rows = if (symbolPage == 2) {
            // The other currencies, most relevant first.
            val currencies = CurrencyLocale.RELEVANCE_ORDER.map { it as String }.filter { it != local && it.length == 1 }.take(4)
            // The third row's page-switch key takes shiftWeight, so it has the same width as shift
            // on the letters page.
            listOf(
                "~`|•√π^°".map { charKey(it) } + charKey('=', alternatives = SymbolLayout.EQUALS_ALTERNATIVES) + charKey('%'),
                currencies.map { charKey(it[0]) } + "§¶©®™✓".map { charKey(it) },
                listOf(Key(label = "?123", code = KeyCode.SYMBOL, weight = proportions.shiftWeight),
                    SymbolLayout.textKey("sin", alternatives = SymbolLayout.TRIG_FUNCTION_ALTERNATIVES)) +
                    "\\[]{}".map { charKey(it) },
            )
        } else {
            listOf(
                "1234567890".map { charKey(it) },
                listOf(charKey('@'), charKey('#'), currencyKey(local)) + "_&-+".map { charKey(it) } + listOf(
                    charKey('(', alternatives = SymbolLayout.OPEN_BRACKET_ALTERNATIVES),
                    charKey(')', alternatives = SymbolLayout.CLOSE_BRACKET_ALTERNATIVES),
                    charKey('/', alternatives = SymbolLayout.DIVIDE_ALTERNATIVES),
                ),
                listOf(Key(label = "=\\<", code = KeyCode.SYMBOL, weight = proportions.shiftWeight),
                    charKey('*', alternatives = SymbolLayout.MULTIPLY_ALTERNATIVES)) + "\"':;!?".map { charKey(it) },
            )
        }
        // Backspace is added only to the third row. Comma and period keep their configured weights
        // here, because this bottom row has no emoji key drawing width from them.
        return listOf(rows[0], rows[1], rows[2] + KeyboardLayout.deleteKey(proportions), listOf(
            KeyboardLayout.LETTERS_KEY,
            charKey(',', weight = proportions.commaWeight),
            KeyboardLayout.spaceKey(proportions),
            charKey('.', weight = proportions.periodWeight),
            KeyboardLayout.ENTER_KEY,
        ))
    }

    /** Digits, the sign key, comma and period, backspace, the symbol key and enter. */
    fun numberRows(): List<List<Key>> = listOf(
        "123".map { KeyboardLayout.numberKey(it) } + KeyboardLayout.SIGN_KEY,
        "456".map { KeyboardLayout.numberKey(it) } + charKey(','),
        "789".map { KeyboardLayout.numberKey(it) } + Key(label = "⌫", code = KeyCode.DELETE),
        listOf(KeyboardLayout.SYMBOL_KEY.copy(weight = 1f), charKey('.'), KeyboardLayout.numberKey('0'),
            KeyboardLayout.ENTER_KEY.copy(weight = 1f)),
    )
}
