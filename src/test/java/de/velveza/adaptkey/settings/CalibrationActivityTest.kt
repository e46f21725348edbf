/*
 * Opens CalibrationActivity, picks the two-thumbs pattern through its button and confirmation
 * dialog, and checks what is persisted. After confirming, the test idles the main looper. It then
 * reads back the saved pattern and the seeded offset model through loadDetectedPattern and
 * loadOffsetModel. The label, toast and per-letter statistics are compared with fixed expected
 * values.
 */
package de.velveza.adaptkey.settings

import android.app.AlertDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import de.velveza.adaptkey.loadOffsetModel
import de.velveza.adaptkey.loadDetectedPattern
import de.velveza.adaptkey.touch.TypingPattern
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalibrationActivityTest {
    @Test
    fun choosingTwoThumbsStoresThePatternAndSeedsTheModel() {
        Robolectric.buildActivity(CalibrationActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals("Current typing pattern: Not yet determined", activity.detectedView.text.toString())
            // The content view's first child holds the buttons directly, and exactly five are
            // expected.
            val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val buttons = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Button>()
            assertEquals(5, buttons.size)
            buttons.first { it.text == "Two thumbs" }.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // A chosen pattern needs confirmation; the positive button commits it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals("Typing pattern saved. The keyboard starts from it now.", ShadowToast.getTextOfLatestToast())
            assertEquals(TypingPattern.TWO_THUMBS, loadDetectedPattern(activity))
            assertEquals("Current typing pattern: Two thumbs", activity.detectedView.text.toString())
            val stats = loadOffsetModel(activity).stats
            // the English letters, each seeded with 25 samples
            assertEquals(('a'..'z').map { "c:$it" }.toSet(), stats.keys)
            // Every letter's statistics hold a count of 25.
            assertEquals(setOf(25L), stats.values.map { it.count }.toSet())
            // two thumbs aim at the centre; the spread follows the view's 50 dp rows (stdDevY = 0.55 * 25)
            val a = stats.getValue("c:a")
            // The mean x offset is exactly 0.
            assertEquals(0.0, a.meanDx, 0.0)
            // m2Dy is a sum of squared deviations: 13.75² × (25 − 1) = 189.0625 × 24 = 4537.5.
            assertEquals(13.75 * 13.75 * 24, a.m2Dy, 1e-6)
        }
    }
}
