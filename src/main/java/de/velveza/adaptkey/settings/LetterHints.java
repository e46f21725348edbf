package de.velveza.adaptkey.settings;

import androidx.annotation.NonNull;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * A pure reference list of the letters specific to German (umlauts and sharp s).
 * No Android components.
 */
public abstract class LetterHints {

    /**
     * Lowercase only: a check on "Ä", "Ö" or "Ü" does not match this set.
     */
    @NonNull
    public static final Set<String> GERMAN_SPECIFIC_LETTERS = SetsKt.setOf("ä", "ö", "ü", "ß");
}
