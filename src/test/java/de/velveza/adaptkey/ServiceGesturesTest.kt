/*
 * Sends raw touches, typed text and preference changes to the real service to check cursor
 * dragging, glide typing, the delete swipe, word splitting and merging, language switching, the
 * learned-word expiry sweep, the inline suggestion request and bottom insets. The helpers write
 * preferences synchronously, advance the main looper's clock so timed behaviour such as long
 * presses fires, and build MotionEvents aimed at the keyboard view's key rectangles. Preferences
 * are written before a harness is created or before the looper is idled, since the service picks
 * them up then.
 */
package de.velveza.adaptkey

import android.graphics.Insets
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import de.velveza.adaptkey.keyboard.KeyCode
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Cursor control, glide, gestures, token repair, language switch, sweeps, autofill and insets through the service. */
@RunWith(RobolectricTestRunner::class)
class ServiceGesturesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Booleans are stored as booleans and anything else as its string; commit writes synchronously
     * so the next step reads the values.
     */
    private fun prefs(vararg values: Pair<String, Any>) = SettingsStore.prefs(app).edit().apply {
        for ((key, value) in values) if (value is Boolean) putBoolean(key, value) else putString(key, value.toString())
    }.commit()

    /**
     * Advances the main looper's clock by [ms], running any callbacks due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each event gets the current uptime as both down and event time and meta state 0, and goes
     * straight to the keyboard view's onTouchEvent.
     */
    private fun ImeHarness.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        service.keyboardView!!.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Takes the first key rectangle with [code] and, when given, [char]; `.second` is that
     * rectangle.
     */
    private fun ImeHarness.centre(code: KeyCode, char: Char? = null) =
        service.keyboardView!!.keyRects.first { it.first.code == code && (char == null || it.first.char == char) }.second

    @Test
    fun longPressOnSpaceAndDragMovesTheCursorAndHoldingStillThenDraggingSelects() {
        val ime = ImeHarness(text = "Say hello")
        val space = ime.centre(KeyCode.SPACE)
        val column = ime.service.keyboardView!!.cursorColumnPx
        // With the cursor at 9 after "Say hello", holding 400 ms starts cursor mode, and moving
        // just over two columns left puts the cursor at 7.
        ime.touch(MotionEvent.ACTION_DOWN, space.centerX(), space.centerY())
        idle(400)
        ime.touch(MotionEvent.ACTION_MOVE, space.centerX() - 2 * column - 1f, space.centerY())
        assertEquals(7 to 7, ime.edit.selectionStart to ime.edit.selectionEnd)
        // Holding still 900 ms switches to selecting, so moving to just over four columns left
        // extends the selection from anchor 7 to 5.
        idle(900)
        ime.touch(MotionEvent.ACTION_MOVE, space.centerX() - 4 * column - 1f, space.centerY())
        ime.touch(MotionEvent.ACTION_UP, space.centerX() - 4 * column - 1f, space.centerY())
        assertEquals(7 to 5, ime.edit.selectionStart to ime.edit.selectionEnd)
    }

    @Test
    fun aGlideAcrossHelloCommitsHelloWithASpace() {
        prefs("d516_glide_typing" to true)
        val ime = ImeHarness(text = "Say ")
        // The double "l" is a single key, so the path visits h, e, l, o, each leg in six moves 16
        // ms apart.
        val centres = "helo".map { ime.centre(KeyCode.CHAR, it) }
        ime.touch(MotionEvent.ACTION_DOWN, centres[0].centerX(), centres[0].centerY())
        for (i in 1 until centres.size) for (step in 1..6) {
            idle(16)
            val (a, b) = centres[i - 1] to centres[i]
            ime.touch(MotionEvent.ACTION_MOVE, a.centerX() + (b.centerX() - a.centerX()) * step / 6, a.centerY() + (b.centerY() - a.centerY()) * step / 6)
        }
        ime.touch(MotionEvent.ACTION_UP, centres.last().centerX(), centres.last().centerY())
        idle(0)
        ime.settle()
        assertEquals("Say hello ", ime.edit.text.toString())
    }

    @Test
    fun aLeftSwipeFromBackspaceDeletesTheWordBeforeTheCursor() {
        val ime = ImeHarness(text = "Say hello ")
        val delete = ime.centre(KeyCode.DELETE)
        ime.touch(MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY())
        // A 200-pixel drag left from the delete key removes "hello " and keeps "Say ".
        ime.touch(MotionEvent.ACTION_MOVE, delete.centerX() - 200f, delete.centerY())
        ime.touch(MotionEvent.ACTION_UP, delete.centerX() - 200f, delete.centerY())
        idle(0)
        assertEquals("Say ", ime.edit.text.toString())
    }

    @Test
    fun withAutoSplitAWordRunTogetherIsSplitOnSpace() {
        // With automatic splitting set, "thehouse" becomes "the house" when committed.
        prefs("d352_auto_split_mode" to "auto")
        val ime = ImeHarness(text = "I saw ")
        ime.type("thehouse ")
        assertEquals("I saw the house ", ime.edit.text.toString())
    }

    @Test
    fun theSplitOfferedInTheBarReplacesTheCommittedWord() {
        val ime = ImeHarness(text = "I saw ")
        ime.type("thehouse ")
        ime.settle()
        // Without that setting the split is only offered as one bar chip, which replaces the
        // committed word when clicked.
        assertEquals(listOf("the house"), ime.service.suggestionBar!!.words)
        (ime.service.suggestionBar!!.getChildAt(0) as TextView).performClick()
        assertEquals("I saw the house ", ime.edit.text.toString())
    }

    @Test
    fun withAutoMergeALetterCutOffBySurplusSpaceJoinsItsWord() {
        // With conservative merging, the lone "h" before the surplus space joins "ouse" to make
        // "house".
        prefs("d391_auto_merge_aggressiveness" to "conservative")
        val ime = ImeHarness(text = "I saw h ")
        ime.type("ouse ")
        assertEquals("I saw house ", ime.edit.text.toString())
    }

    @Test
    fun afterEnoughGermanWordsTheActiveLanguageSwitchesToGerman() {
        // Installs a German pack of five words with frequencies; the harness built after it
        // already has a German engine.
        File(app.filesDir, "language_packs/de").apply { mkdirs() }.resolve("dict.tsv")
            .writeText("ich\t900\nhabe\t800\nheute\t700\nnicht\t900\nviel\t600\n")
        CharNgrams.addInstalled(app, Language.GERMAN, 1)
        val ime = ImeHarness()
        assertTrue(Language.GERMAN in ime.service.engines)
        for (word in listOf("ich", "habe", "heute", "nicht", "viel")) {
            ime.type("$word ")
            ime.settle()
        }
        assertEquals(Language.GERMAN, ime.service.activeLanguage)
        // Removing the active pack falls back to English, stored, with English settings.
        CharNgrams.saveInstalled(app, emptySet())
        ime.settle()
        assertEquals("ENGLISH", app.getSharedPreferences("adaptkey_state", 0).getString("active_language", null))
        assertEquals(SettingsStore.loadLetterHints(app, Language.ENGLISH), ime.service.settings.letterHints)
    }

    @Test
    fun aLearnedWordPastTheExpiryWindowIsGoneAfterTheFirstSweep() {
        val ime = ImeHarness()
        ime.type("zyxw ")
        val store = ime.service.engines.getValue(Language.ENGLISH).store
        // Zeroing last_touched makes the entry older than any expiry window, yet the next start
        // must not sweep again the same day.
        store.db.execSQL("UPDATE learned SET last_touched = 0")
        ime.start()
        assertNotNull("at most one sweep a day", store.learnedFrequencyOf("zyxw"))
        // Dropping the last-sweep record lets the next service sweep.
        SettingsStore.prefs(app).edit().remove("d389_learned_word_expiry_last_sweep").commit()
        // A new service sweeps as soon as its stores are loaded.
        assertNull(ImeHarness().service.engines.getValue(Language.ENGLISH).store.learnedFrequencyOf("zyxw"))
    }

    @Test
    fun anInlineSuggestionsRequestAsksForAtMostThree() {
        val ime = ImeHarness()
        // An empty Bundle is passed; the request must ask for no more than three suggestions.
        assertTrue(ime.service.onCreateInlineSuggestionsRequest(Bundle()).maxSuggestionCount <= 3)
    }

    @Test
    fun theBottomPaddingFollowsTheNavigationBarAndTheInsetMode() {
        // The navigation mode is written before the harness starts, so the service reads it at
        // creation.
        Settings.Secure.putInt(app.contentResolver, "navigation_mode", 2)
        val ime = ImeHarness()
        val insets = WindowInsets.Builder().setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build()
        // Reads the keyboard view's current parent on each call.
        val root = { ime.service.keyboardView!!.parent as View }
        root().dispatchApplyWindowInsets(insets)
        assertEquals(48, root().paddingBottom)
        // After the inset mode changes and the looper idles, the same 48-pixel navigation inset
        // leaves no bottom padding.
        prefs("d486_bottom_inset_mode" to "reclaim_gesture_zone")
        idle(0)
        root().dispatchApplyWindowInsets(insets)
        assertEquals(0, root().paddingBottom)
    }
}
