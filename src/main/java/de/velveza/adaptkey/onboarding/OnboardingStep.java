package de.velveza.adaptkey.onboarding;

/**
 * Steps of the on-device onboarding wizard.
 */
public enum OnboardingStep {
    /**
     * Declaration order fixes ordinal() and matches Onboarding.STEPS.
     */
    WELCOME,
    LANGUAGE_SELECTION,
    MODEL_IMPORT,
    CALIBRATION
}
