/*
 * Builds keyboard pages through KeyboardLayout.page and checks their letters, key weights, number
 * row, editor-specific bottom rows, umlaut hints and currency order. The settings come from
 * SharedPreferences on a Robolectric AdaptKeyService. settings writes the number-row flag and the
 * active language, then reloads through SettingsStore, so each call reflects what it just wrote.
 * page fills any unset arguments with a German QWERTZ letter page in a plain text editor. letters
 * reduces each row to its characters.
 */
package de.velveza.adaptkey.keyboard

import android.content.Context
import androidx.core.content.edit
import de.velveza.adaptkey.AdaptKeyService
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.settings.AdaptSettings
import de.velveza.adaptkey.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class KeyboardLayoutTest {
    private val service = Robolectric.buildService(AdaptKeyService::class.java).get()

    private fun settings(numberRow: Boolean = true, language: Language = Language.ENGLISH): AdaptSettings {
        SettingsStore.prefs(service).edit { putBoolean("c09_number_row", numberRow) }
        service.getSharedPreferences("adaptkey_state", Context.MODE_PRIVATE).edit { putString("active_language", language.name) }
        return SettingsStore.load(service)
    }

    private fun page(
        kind: LayoutKind = LayoutKind.LATIN_QWERTZ,
        settings: AdaptSettings = settings(),
        surface: InputSurface = InputSurface.LETTERS,
        symbolPage: Int = 1,
        editor: EditorKind = EditorKind.TEXT,
        locale: Locale = Locale.GERMANY,
    ) = KeyboardLayout.page(kind, surface, symbolPage, settings, editor, locale)

    /**
     * Keys with no char, such as shift, space or enter, drop out, so the bottom row shrinks to its
     * punctuation characters.
     */
    private fun letters(rows: List<List<Key>>) = rows.map { row -> row.mapNotNull { it.char }.joinToString("") }

    @Test
    fun everyLanguageGetsTheLettersOfItsLayout() {
        val s = settings(numberRow = false)
        // dropLast(1) removes the bottom row. With the number row off, the three rows left are the
        // letter rows.
        assertEquals(listOf("qwertzuiop", "asdfghjkl", "yxcvbnm"), letters(page(settings = s).rows).dropLast(1))
        assertEquals("azertyuiop", letters(page(LayoutKind.LATIN_AZERTY, s).rows)[0])
        // the keys agree with the strings TokenRepair and KeyboardProximity read
        for (kind in LayoutKind.entries) {
            // The same agreement must hold for every LayoutKind entry.
            assertEquals(RowGeometry.rowsFor(kind, false), letters(page(kind, s).rows).dropLast(1))
        }
    }

    @Test
    fun keyWidthsFollowTheProportions() {
        val s = settings()
        val p = s.keyProportions
        val rows = page(settings = s).rows
        // The second-to-last row holds shift, the letters and backspace.
        val third = rows[rows.size - 2]
        assertEquals(p.shiftWeight, third.first().weight)
        assertEquals(p.backspaceWeight, third.last().weight)
        // The row's weights must add up to ROW_WEIGHT, allowing 1e-4 for float rounding.
        assertEquals(KeyProportions.ROW_WEIGHT, third.map { it.weight }.sum(), 1e-4f)
        val bottom = rows.last()
        // With default settings, an emoji key sits between the comma and space.
        assertEquals(listOf(KeyCode.SYMBOL, KeyCode.CHAR, KeyCode.EMOJI, KeyCode.SPACE, KeyCode.CHAR, KeyCode.ENTER), bottom.map { it.code })
        assertEquals(p.spaceWeight, bottom[3].weight)
        // comma and period pay for the emoji key
        assertEquals(p.commaWeight + p.periodWeight, bottom[1].weight + bottom[2].weight + bottom[4].weight, 1e-4f)
        // With combined keys off, the emoji key off and the apostrophe key on, the row has no
        // symbol key, and the comma keeps its full commaWeight.
        val plain = page(settings = s.copy(combinedKeyMode = CombinedKeyMode.OFF, bottomRowEmojiKeyEnabled = false, apostropheKeyEnabled = true)).rows.last()
        assertEquals(listOf(",", "", ".", "'", "⏎"), plain.map { it.label })
        assertEquals(p.commaWeight, plain[0].weight)
    }

    @Test
    fun numberRowComesAndGoesWithTheSetting() {
        val on = page(settings = settings(numberRow = true))
        // With the row on, the first row's characters are the digits.
        assertEquals("1234567890", letters(on.rows)[0])
        val off = settings(numberRow = false)
        assertEquals("qwertzuiop", letters(page(settings = off).rows)[0])
        // The Russian Cyrillic layout's first letter row has twelve letters.
        assertEquals("йцукенгшщзхъ", letters(page(LayoutKind.RUSSIAN_CYRILLIC, off).rows)[0])
    }

    @Test
    fun urlAndEmailFieldsGetTheirBottomRows() {
        val s = settings()
        fun bottom(editor: EditorKind, locale: Locale) = page(settings = s, editor = editor, locale = locale).rows.last().map { it.label }
        // Germany gets a ".de" key, and UK email gets ".co.uk" beside "@". The US and the
        // country-less English locale get no domain key, so their row is one key shorter.
        assertEquals(listOf("?123", "/", ".de", "", ".", "⏎"), bottom(EditorKind.URL, Locale.GERMANY))
        assertEquals(listOf("?123", "@", ".co.uk", "", ".", "⏎"), bottom(EditorKind.EMAIL, Locale.UK))
        assertEquals(listOf("?123", "/", "", ".", "⏎"), bottom(EditorKind.URL, Locale.US))
        assertEquals(listOf("?123", "/", "", ".", "⏎"), bottom(EditorKind.URL, Locale.ENGLISH))
    }

    @Test
    fun germanHintsOfferUmlauts() {
        val s = settings(language = Language.GERMAN)
        // The German letters come from the kind LayoutRegistry returns for GERMAN.
        val a = page(LayoutRegistry.kindFor(Language.GERMAN), s).rows.flatten().first { it.char == 'a' }
        assertEquals("ä", a.hint)
        // The hint also appears among a's long-press alternatives.
        assertTrue("ä" in a.alternatives)
    }

    @Test
    fun symbolPagesShowTheLocalCurrencyFirst() {
        val s = settings()
        fun currency(locale: Locale) = page(settings = s, surface = InputSurface.SYMBOLS, locale = locale).rows.flatten()
            .first { it.alternatives == CommonCurrencies.COMMON_CURRENCY_SYMBOLS }.label
        assertEquals("€", currency(Locale.GERMANY))
        assertEquals("$", currency(Locale.US))
        // a swipe from the letters leads to page 2, with the other currencies by relevance
        val next = PanelNavigation.swipePage(InputSurface.LETTERS, true, 1)
        val page2 = page(settings = s, surface = next.surface, symbolPage = next.symbolPage).rows
        // Under the default German locale, page 2's second row starts with these four currency
        // symbols, in this order.
        assertEquals(listOf("$", "¥", "£", "₹"), page2[1].take(4).map { it.label })
    }
}
