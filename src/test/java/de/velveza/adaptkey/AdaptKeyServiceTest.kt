/*
 * Drives the real keyboard service in Robolectric through a fresh ImeHarness per test: typed text,
 * key taps and chip clicks go in, and the field's text, the suggestion bar's words and the English
 * engine's store are checked. The three extension properties read that state so each assertion
 * stays one line, and chip finds a bar child by its exact text after settling, so a click reaches
 * the bar as currently shown. Order inside a test matters, because corrections, learning and
 * takebacks act on what the step before committed.
 */
package de.velveza.adaptkey

import android.text.InputType
import android.view.inputmethod.BaseInputConnection
import android.widget.TextView
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.keyboard.KeyCode
import de.velveza.adaptkey.keyboard.KeyboardLayout
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The keyboard service through its real input view, typing into an EditText ([ImeHarness]). */
@RunWith(RobolectricTestRunner::class)
class AdaptKeyServiceTest {
    private val ImeHarness.text get() = edit.text.toString()
    /**
     * The `!!` fails the test at once if the service built no suggestion bar.
     */
    private val ImeHarness.bar get() = service.suggestionBar!!
    /**
     * getValue throws when no English engine exists, so every store check here assumes English is
     * loaded.
     */
    private val ImeHarness.store get() = service.engines.getValue(Language.ENGLISH).store

    /**
     * Settles first so the bar reflects the latest input, then casts each bar child to TextView;
     * `first` throws when no chip reads exactly [text], which fails the test.
     */
    private fun ImeHarness.chip(text: String): TextView {
        settle()
        return (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == text }
    }

    @Test
    fun typingCapitalisesTheSentenceStartAndCorrectsAKnownWord() {
        val ime = ImeHarness()
        // "hous" becomes "house" when the space commits it, and the leading "the" is capitalised
        // at the start of the field.
        ime.type("the hous is ")
        assertEquals("The house is ", ime.text)
    }

    @Test
    fun backspaceRightAfterACorrectionRevertsItForGood() {
        val ime = ImeHarness()
        ime.type("the hous ")
        // The delete right after the corrected word's space removes that space and restores the
        // typed spelling.
        ime.tap(ime.key(KeyCode.DELETE))
        assertEquals("The hous", ime.text)
        // The second space must not apply the correction again: the revert holds for this word.
        ime.type(" ")
        assertEquals("The hous ", ime.text)
    }

    @Test
    fun tappingAChipCommitsItAndThePredictionsFollow() {
        val ime = ImeHarness()
        ime.type("th")
        // The chip commits its word capitalised with a trailing space, after which the bar offers
        // next-word predictions such as "world".
        ime.chip("the").performClick()
        assertEquals("The ", ime.text)
        ime.chip("world").performClick()
        assertEquals("The world ", ime.text)
        // Mid-sentence "the" stays lowercase, and the prefix "wo" after it still offers "world".
        ime.type("the wo")
        ime.chip("world").performClick()
        assertEquals("The world the world ", ime.text)
    }

    @Test
    fun doubleTappedShiftTypesCapitalsUntilTappedAgain() {
        val ime = ImeHarness(text = "Say ")
        val shift = ime.key(KeyCode.SHIFT)
        // Two shift taps lock capitals: "ab" comes out as "AB", and the third tap releases it so
        // "c" stays lowercase.
        ime.tap(shift)
        ime.tap(shift)
        ime.type("ab")
        ime.tap(shift)
        ime.type("c")
        assertEquals("Say ABc", ime.text)
    }

    @Test
    fun shiftRightAfterAWordsFirstLetterCapitalisesIt() {
        val ime = ImeHarness(text = "Say ")
        ime.type("h")
        // Shift after the word's single letter capitalises that letter already typed, giving
        // "Hello".
        ime.tap(ime.key(KeyCode.SHIFT))
        ime.type("ello ")
        assertEquals("Say Hello ", ime.text)
    }

    @Test
    fun aNewWordIsLearnedAndOnceBlockedFromTheBarNoLongerSuggested() {
        val ime = ImeHarness()
        // A word unknown to the dictionary is learned once a space commits it.
        ime.type("zyxw ")
        assertNotNull(ime.store.learnedFrequencyOf("zyxw"))
        ime.type("zy")
        // The long click opens the chip's menu, whose block entry is itself a chip naming the word
        // in typographic quotes.
        ime.chip("zyxw").performLongClick()
        ime.chip("Block “zyxw”").performClick()
        ime.settle()
        assertTrue(ime.store.isBlacklisted("zyxw"))
        assertEquals(BlacklistOrigin.GESTURE_G04, ime.store.blacklistEntry("zyxw")?.origin)
        // The entry's timestamp must fall within the last minute, so it was stamped when blocked.
        assertTrue(ime.store.blacklistEntry("zyxw")!!.addedAtMillis > System.currentTimeMillis() - 60_000)
        assertFalse("zyxw" in ime.bar.words)
    }

    @Test
    fun anImmediateBackspaceTakesBackTheLearning() {
        val ime = ImeHarness()
        ime.type("zyxw ")
        // The delete right after the commit takes the learning back; the second space learns it
        // anew, so the frequency is 1, not 2.
        ime.tap(ime.key(KeyCode.DELETE))
        assertNull(ime.store.learnedFrequencyOf("zyxw"))
        ime.type(" ")
        assertEquals(1L, ime.store.learnedFrequencyOf("zyxw")?.frequency)
    }

    @Test
    fun preferencesTakeEffectAtTheNextInputView() {
        val ime = ImeHarness()
        // The default layout starts with a number row; after the preferences change, start()
        // builds a new input view with 'q' first and autocorrect off, so "hous" stays.
        assertEquals('1', ime.keys.first().char)
        SettingsStore.prefs(RuntimeEnvironment.getApplication()).edit()
            .putString("d353_autocorrect_aggressiveness", "off").putBoolean("c09_number_row", false).commit()
        ime.start()
        assertEquals('q', ime.keys.first().char)
        ime.type("the hous ")
        assertEquals("The hous ", ime.text)
    }

    @Test
    fun aPasswordFieldLearnsNothingAndShowsNoSuggestions() {
        val ime = ImeHarness(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        ime.type("zyxw hou")
        ime.settle()
        assertEquals("zyxw hou", ime.text)
        assertNull(ime.store.learnedFrequencyOf("zyxw"))
        // A password field gets no suggestions at all, not even for "hou".
        assertEquals(emptyList<String>(), ime.bar.words)
    }

    @Test
    fun sentencesStartAfterTheEndMarksAndNewLinesButNotAfterAbbreviationsOrCommaLines() {
        // Each pair holds the text before and the expected form of the typed "the": a full stop or
        // a plain line end starts a sentence, while "Dr.", a line ending in a comma and a plain
        // space do not.
        for ((before, word) in listOf("Hi. " to "The", "Hi Dr. " to "the", "Hi,\n" to "the", "Hi\n" to "The", "Hi " to "the")) {
            val ime = ImeHarness(text = before)
            ime.type("the ")
            assertEquals(before + word + " ", ime.text)
        }
    }

    @Test
    fun punctuationAttachesToTheWord() {
        val ime = ImeHarness()
        // "hous" is corrected before the full stop attaches, "it" after ". " is capitalised, and
        // the last full stop tapped after "is " lands before that space, giving "is. ".
        ime.type("the hous. it, is ")
        ime.tap(ime.keys.first { it.char == '.' })
        assertEquals("The house. It, is. ", ime.text)
    }

    @Test
    fun aWordMarkedForTheBlacklistAsksFirst() {
        val ime = ImeHarness()
        // Two words are marked pending; committing one shows a question and a keep chip instead of
        // learning it.
        ime.store.markPendingBlacklist("zyxw", System.currentTimeMillis())
        ime.store.markPendingBlacklist("qwvx", System.currentTimeMillis())
        ime.type("zyxw ")
        assertEquals(listOf("Block “zyxw”?", "Keep it"), ime.bar.words)
        assertNull(ime.store.learnedFrequencyOf("zyxw"))
        // Keep clears the pending mark without blacklisting, while the question chip for the
        // second word blocks it with the escalation origin and clears its mark.
        ime.chip("Keep it").performClick()
        assertNull(ime.store.pendingBlacklistedSince("zyxw"))
        assertFalse(ime.store.isBlacklisted("zyxw"))
        ime.type("qwvx ")
        ime.chip("Block “qwvx”?").performClick()
        assertEquals(BlacklistOrigin.ESCALATION, ime.store.blacklistEntry("qwvx")?.origin)
        assertNull(ime.store.pendingBlacklistedSince("qwvx"))
    }

    @Test
    fun aLostComposingSpanIsReMarkedAndACursorInsideAWordTakesItUp() {
        val ime = ImeHarness()
        ime.type("hou")
        // Removing the spans stands for a lost composing region; the update with the cursor at 3,
        // the end of "hou", must mark it again from 0.
        BaseInputConnection.removeComposingSpans(ime.edit.text)
        ime.service.onUpdateSelection(3, 3, 3, 3, -1, -1)
        assertEquals(0, BaseInputConnection.getComposingSpanStart(ime.edit.text))
        ime.type("se world ")
        // In "House world " (length 12) the cursor at 9 lies inside "world", positions 6 to 10, so
        // the composing span becomes 6 to 11.
        ime.edit.setSelection(9)
        ime.service.onUpdateSelection(12, 12, 9, 9, -1, -1)
        assertEquals(6 to 11, BaseInputConnection.getComposingSpanStart(ime.edit.text) to BaseInputConnection.getComposingSpanEnd(ime.edit.text))
        ime.chip("world").performClick()
        // The chip replaces the span with "world" plus its own space, and the space already after
        // it stays, leaving two.
        assertEquals("House world  ", ime.text)
    }

    @Test
    fun theSignKeyFlipsTheNumberBeforeTheCursor() {
        val ime = ImeHarness(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val sign = ime.keys.first { it == KeyboardLayout.SIGN_KEY }
        // with no number before the cursor it types a minus
        ime.tap(sign)
        assertEquals("-", ime.text)
        ime.type("12")
        // The typed digits joined the earlier minus into "-12", so this tap removes the sign and
        // the next one puts it back.
        ime.tap(sign)
        assertEquals("12", ime.text)
        ime.tap(sign)
        assertEquals("-12", ime.text)
    }
}
