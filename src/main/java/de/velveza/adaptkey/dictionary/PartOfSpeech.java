package de.velveza.adaptkey.dictionary;

/**
 * DictionaryStore.partsOfSpeech returns a set, so a word may have several.
 */
public enum PartOfSpeech {
    NOUN,
    VERB,
    ADJECTIVE,
    PREPOSITION,
    PROPER_NOUN,
    OTHER
}
