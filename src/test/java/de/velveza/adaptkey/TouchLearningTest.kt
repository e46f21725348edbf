package de.velveza.adaptkey

import android.os.Looper
import de.velveza.adaptkey.keyboard.KeyCode
import de.velveza.adaptkey.settings.SettingsStore
import de.velveza.adaptkey.touch.OffsetModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Touch learning through the service, its keyboard view and the offset model's store ([ImeHarness]). */
@RunWith(RobolectricTestRunner::class)
class TouchLearningTest {
    private fun ImeHarness.letter(c: Char) = keys.first { it.code == KeyCode.CHAR && it.char == c }

    // Eight taps on the right third of "a", then one just right of the "a"/"s" border.
    private fun ImeHarness.tapRightOfA() {
        repeat(8) { tap(letter('a'), 5 / 6f) }
        val s = rect(letter('s'))
        tap(s.left + s.width() / 10, s.centerY())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun tapsOnTheRightThirdOfAShiftItsMeanRightSoABorderTapThenGoesToA() {
        val ime = ImeHarness()
        ime.tapRightOfA()
        assertEquals("aaaaaaaaa", ime.edit.text.toString())
        val stored = loadOffsetModel(ime.service).stats.getValue("c:a")
        // a third of the key to the right, and the border tap further right
        val width = ime.rect(ime.letter('a')).width()
        assertTrue(stored.meanDx > width / 3.0 && stored.meanDx < width / 2.0)
        assertEquals(9L, stored.count)
    }

    @Test
    fun withLearningOffNothingIsRecordedAndTheBorderTapStaysS() {
        SettingsStore.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("d474_touch_learning", false).commit()
        val ime = ImeHarness()
        ime.tapRightOfA()
        assertEquals("aaaaaaaas", ime.edit.text.toString())
        assertTrue(ime.service.offsetModel.stats.isEmpty())
        assertTrue(loadOffsetModel(ime.service).stats.isEmpty())
    }

    @Test
    fun aTapCorrectedRightAwayIsTakenBack() {
        val ime = ImeHarness()
        ime.tap(ime.letter('s'), 0.9f)
        ime.tap(ime.key(KeyCode.DELETE))
        ime.tap(ime.letter('d'))
        assertEquals(setOf("c:d"), ime.service.offsetModel.stats.keys)
    }

    @Test
    fun theCalibrationSeedReplacesTheRunningModel() {
        val ime = ImeHarness()
        ime.tap(ime.letter('s'))
        saveOffsetModel(ime.service, OffsetModel().apply { record("c:q", 9.0, 0.0, 1.0) })
        assertEquals(setOf("c:q"), ime.service.offsetModel.stats.keys)
    }

    @Test
    fun anUnknownWordIsRespelledFromItsRawTaps() {
        val ime = ImeHarness()
        // Four taps land on the neighbours of the letters of "hello", near their borders.
        for ((c, fraction) in listOf('j' to 0.1f, 'w' to 0.9f, 'k' to 0.9f, 'k' to 0.9f, 'o' to 0.5f)) ime.tap(ime.letter(c), fraction)
        ime.settle()
        assertEquals("jwkko", ime.edit.text.toString())
        assertEquals("hello", ime.service.suggestionBar!!.words.first())
    }
}
