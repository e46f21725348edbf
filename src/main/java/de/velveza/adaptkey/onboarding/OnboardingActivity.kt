/*
 * Keeps the current onboarding step in index and redraws the screen through show whenever index
 * changes. Back and next move index by one and call show. show and the action button both read
 * Onboarding.STEPS[index], so the texts and the screen the button opens always match. The index is
 * saved under the key "step" and restored in onCreate.
 */
package de.velveza.adaptkey.onboarding

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.view.ViewCompat

import de.velveza.adaptkey.R
import de.velveza.adaptkey.settings.TopInsetPaddingListener
import de.velveza.adaptkey.settings.CalibrationActivity
import de.velveza.adaptkey.settings.LanguagePacksActivity
import de.velveza.adaptkey.settings.SettingsActivity
import de.velveza.adaptkey.settings.SettingsScreenActivity
import de.velveza.adaptkey.settings.Tier3ModelActivity

/**
 * The launcher screen: walks [Onboarding.STEPS] in order with back and next. Each step's button
 * opens the screen that does that step; next on the last step opens the settings.
 */
class OnboardingActivity : SettingsScreenActivity() {

    /** Index into [Onboarding.STEPS] of the step on screen. */
    var index = 0
    /**
     * These are assigned in onCreate before the first show; calling show any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView
    lateinit var bodyView: TextView
    lateinit var actionButton: Button
    lateinit var backButton: Button
    lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        title = getString(R.string.app_name)
        val root = findViewById<View>(R.id.onboarding_root)
        ViewCompat.setOnApplyWindowInsetsListener(root, TopInsetPaddingListener(root.paddingTop, 4))
        // A re-created screen (rotation) stays on its step.
        index = savedInstanceState?.getInt("step") ?: 0

        titleView = findViewById(R.id.onboarding_step_title)
        bodyView = findViewById(R.id.onboarding_step_body)
        actionButton = findViewById(R.id.onboarding_action)
        backButton = findViewById(R.id.onboarding_back)
        nextButton = findViewById(R.id.onboarding_next)

        // The intent is chosen at click time, so it follows the step currently shown. This when
        // and the one in show each need a branch for every OnboardingStep.
        actionButton.setOnClickListener {
            val intent = when (Onboarding.STEPS[index]) {
                // The welcome step sends the user to the system's input-method settings screen
                // rather than a screen of this app.
                OnboardingStep.WELCOME -> Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
                OnboardingStep.LANGUAGE_SELECTION -> Intent(this, LanguagePacksActivity::class.java)
                OnboardingStep.MODEL_IMPORT -> Intent(this, Tier3ModelActivity::class.java)
                OnboardingStep.CALIBRATION -> Intent(this, CalibrationActivity::class.java)
            }
            startActivity(intent)
        }
        // Back does not check for index 0. It relies on show disabling the button on the first
        // step.
        backButton.setOnClickListener {
            index--
            show()
        }
        // On the last step the activity finishes after starting the settings, so pressing back
        // from the settings does not return here.
        nextButton.setOnClickListener {
            if (index == Onboarding.STEPS.lastIndex) {
                startActivity(Intent(this, SettingsActivity::class.java))
                finish()
            } else {
                index++
                show()
            }
        }
        show()
    }

    /**
     * The key "step" must match the one read in onCreate, or a re-created screen starts over at
     * the first step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", index)
    }

    /** Shows the texts of the current step; back is off on the first, next reads finish on the last. */
    fun show() {
        val (title, body, action) = when (Onboarding.STEPS[index]) {
            OnboardingStep.WELCOME -> Triple(
                R.string.onboarding_welcome_title, R.string.onboarding_welcome_body,
                R.string.onboarding_welcome_action,
            )
            OnboardingStep.LANGUAGE_SELECTION -> Triple(
                R.string.onboarding_languages_title, R.string.onboarding_languages_body,
                R.string.onboarding_languages_action,
            )
            OnboardingStep.MODEL_IMPORT -> Triple(
                R.string.onboarding_model_title, R.string.onboarding_model_body,
                R.string.onboarding_model_action,
            )
            OnboardingStep.CALIBRATION -> Triple(
                R.string.onboarding_calibration_title, R.string.onboarding_calibration_body,
                R.string.onboarding_calibration_action,
            )
        }
        titleView.setText(title)
        bodyView.setText(body)
        actionButton.setText(action)
        // This is refreshed on every show, so it is disabled only on step 0 and enabled again
        // after next.
        backButton.isEnabled = index > 0
        nextButton.setText(
            if (index == Onboarding.STEPS.lastIndex) R.string.onboarding_finish else R.string.onboarding_next,
        )
    }
}
