package de.velveza.adaptkey.dictionary;

import java.util.Locale;

/**
 * DictionaryStore.partsOfSpeech returns a set, so a word may have several.
 */
public enum PartOfSpeech {
    NOUN,
    VERB,
    ADJECTIVE,
    PREPOSITION,
    PROPER_NOUN,
    OTHER;

    /** How the dictionary's pos column and the learned-words screen write it, e.g. "proper noun". */
    public String label() {
        return name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
