/*
 * Steps through OnboardingActivity with Robolectric. At each step it clicks the action button,
 * then checks the activity started and the title shown. Afterwards it goes back one step and
 * forward to finish. Started intents are popped one at a time from the shadow's queue, so each
 * click's intent must be read before the next click. The step order comes from Onboarding.STEPS
 * and is matched by position against the targets and titles lists.
 */
package de.velveza.adaptkey.onboarding

import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import de.velveza.adaptkey.R
import de.velveza.adaptkey.settings.CalibrationActivity
import de.velveza.adaptkey.settings.LanguagePacksActivity
import de.velveza.adaptkey.settings.SettingsActivity
import de.velveza.adaptkey.settings.Tier3ModelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    @Test
    fun walksTheStepsAndFinishesInTheSettings() {
        Robolectric.buildActivity(OnboardingActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val shadow = shadowOf(activity)
            fun button(id: Int) = activity.findViewById<Button>(id)
            fun title() = activity.findViewById<TextView>(R.id.onboarding_step_title).text.toString()
            // The screen each step's button opens, and the title each step shows, in STEPS order.
            val targets = listOf(
                Settings.ACTION_INPUT_METHOD_SETTINGS, LanguagePacksActivity::class.java.name, Tier3ModelActivity::class.java.name,
                CalibrationActivity::class.java.name,
            )
            val titles = listOf("Welcome to AdaptKey", "Languages", "Language model", "Touch calibration")
            // The activity opens on the welcome step, and back is disabled there.
            assertEquals(OnboardingStep.WELCOME, Onboarding.STEPS[activity.index])
            assertFalse(button(R.id.onboarding_back).isEnabled)
            Onboarding.STEPS.forEachIndexed { i, step ->
                assertEquals(step.name, titles[i], title())
                button(R.id.onboarding_action).performClick()
                val started = shadow.nextStartedActivity
                // The first step starts a system settings action, while the others name an app
                // activity. The check therefore falls back to the component's class name when the
                // intent has no action.
                assertEquals(targets[i], started.action ?: started.component!!.className)
                // Next is not clicked on the last step, so the loop ends there.
                if (i < Onboarding.STEPS.lastIndex) button(R.id.onboarding_next).performClick()
            }
            // One step back from the last shows the third title.
            button(R.id.onboarding_back).performClick()
            assertEquals("Language model", title())
            button(R.id.onboarding_next).performClick()
            // Back on the last step, the next button reads Finish. Clicking it opens
            // SettingsActivity and finishes onboarding.
            assertEquals("Finish", button(R.id.onboarding_next).text.toString())
            button(R.id.onboarding_next).performClick()
            assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }
}
