package de.velveza.adaptkey.prediction;

import kotlin.text.Regex;

/** Patterns for the lemma (`GRUNDFORM`), word class (`WORTART`) and form list (`FORMEN`)
 *  fields of a word-family response. */
public abstract class Tier3FamilyResponseParser {
    /**
     * The lemma stops at a newline, semicolon or comma, and any space before that stays in:
     * "GRUNDFORM = Haus ;" captures "Haus ".
     */
    public static final Regex LEMMA_PATTERN = new Regex("GRUNDFORM\\s*=\\s*([^\\n;,]+)");
    /**
     * The word class is a run of letters, umlauts included: "Präposition" is captured whole.
     */
    public static final Regex CATEGORY_PATTERN = new Regex("WORTART\\s*=\\s*(\\p{L}+)");
    /**
     * Captures the rest of the line, which may be empty.
     */
    public static final Regex FORMS_PATTERN = new Regex("FORMEN\\s*=\\s*([^\\n]*)");
}
