package de.velveza.adaptkey.prediction;

import kotlin.text.Regex;

/** Splits free model text into bare words. */
public abstract class Tier3ResponseParser {
    /**
     * Any run of non-letters counts as one separator; \p{L} covers all Unicode letters, so
     * "Haus-Tür" splits into "Haus" and "Tür".
     */
    public static final Regex NON_LETTER = new Regex("[^\\p{L}]+");
}
