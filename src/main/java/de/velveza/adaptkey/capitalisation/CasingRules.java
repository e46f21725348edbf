package de.velveza.adaptkey.capitalisation;

/**
 * Locale-specific casing.
 */
public interface CasingRules {
    /** Entire-word uppercase. */
    String uppercaseAll(String word);

    /** First letter to upper - sentence and word capitalisation. */
    String uppercaseFirst(String word);

    /** First letter to lower. */
    String lowercaseFirst(String word);
}
