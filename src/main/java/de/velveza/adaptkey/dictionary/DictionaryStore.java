package de.velveza.adaptkey.dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Storage for bundled and learned words, n-grams, casing and blacklist state.
 */
public interface DictionaryStore {
    /**
     * Part of speech is passed twice, once as text and once as the enum.
     */
    void learn(String casedWord, String lemma, String partOfSpeech, long frequency, PartOfSpeech pos);

    WordEntry entryOf(String word);

    List<String> correctionCandidates(String input, Set<Character> firstChars);

    List<String> diacriticCandidates(String input, Set<Character> firstChars);

    long bigramFrequency(String w1, String w2);

    /** Learned bigram count and when it was last touched. */
    LearnedNgram learnedBigramWithTimestamp(String w1, String w2);

    /** Learned trigram count and when it was last touched. */
    LearnedNgram learnedTrigramWithTimestamp(String w1, String w2, String w3);

    /**
     * limit comes before lastWord, so keep the argument order when calling.
     */
    List<String> nextWords(int limit, String lastWord);

    /**
     * limit sits between w1 and w2, which makes it easy to swap the words by mistake.
     */
    List<String> nextWordsTrigram(String w1, int limit, String w2);

    /**
     * limit comes first, then prefix.
     */
    List<WordEntry> unigramsByPrefix(int limit, String prefix);

    List<String> learnedHyphenCompoundsByPrefix(String prefix);

    ArrayList<LearnedWordEntry> learnedWordsWithTimestamp();

    /** Learned frequency of a word and when it was last touched. */
    LearnedFrequency learnedFrequencyOf(String typed);

    String learnedCasingOf(String word);

    /** The bundled dictionary's own casing for a word. */
    String bundledCasingOf(String word);

    void unlearn(String w1, String w2, String w3);

    void setLearnedLemma(String word, String lemma);

    /** Learns the context {@code w1 w2 -> w3}. */
    void learnContext(String w1, String w2, String w3);

    void forget(String casedWord);

    long frequencyOf(String casedWord);

    boolean isBundledWord(String word);

    boolean isKnownWord(String lowercaseClean);

    Set<PartOfSpeech> partsOfSpeech(String lowercaseClean);

    boolean isBlacklisted(String casedWord);

    /** Records a blacklist decision. */
    void blacklist(String casedWord, BlacklistCategory category, BlacklistOrigin origin, long nowMillis);

    void clearPendingBlacklist(String casedWord);

    /**
     * Stores nowMillis as the pending mark. clearPendingBlacklist removes that mark again.
     */
    void markPendingBlacklist(String casedWord, long nowMillis);

    /**
     * Takes a normalized word, while the marking methods take the cased word.
     */
    Long pendingBlacklistedSince(String normalizedWord);
}
