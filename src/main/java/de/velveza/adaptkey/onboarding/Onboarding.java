/*
 * Holds the onboarding wizard's steps as one list, each of the four step values once, in the order
 * given here.
 */
package de.velveza.adaptkey.onboarding;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Ordered steps of the on-device onboarding wizard.
 */
public abstract class Onboarding {
    public static final List<OnboardingStep> STEPS = CollectionsKt.listOf(
            OnboardingStep.WELCOME,
            OnboardingStep.LANGUAGE_SELECTION,
            OnboardingStep.MODEL_IMPORT,
            OnboardingStep.CALIBRATION
    );
}
