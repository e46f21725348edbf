/*
 * Groups the learned data for one language: learned words, bigrams, trigrams, a blacklist and
 * pending blacklist entries, each kept as the ArrayList passed in. It is the value type of
 * BackupBundle's languages map, so bundle equality ends up calling equals here. Equality and
 * hashing compare all five lists in declaration order.
 */
package de.velveza.adaptkey.backup;

import de.velveza.adaptkey.dictionary.BlacklistEntry;
import de.velveza.adaptkey.dictionary.DictionaryAssetParser;
import de.velveza.adaptkey.dictionary.LearnedWordEntry;
import de.velveza.adaptkey.dictionary.PendingBlacklistEntry;
import de.velveza.adaptkey.dictionary.TrigramEntry;

import java.util.ArrayList;

public final class LanguageSection {
    /**
     * ArrayList equality is positional, so two sections holding the same words in a different
     * order are unequal.
     */
    public final ArrayList<LearnedWordEntry> learnedWords;
    public final ArrayList<DictionaryAssetParser.Bigram> learnedBigrams;
    public final ArrayList<TrigramEntry> learnedTrigrams;
    public final ArrayList<BlacklistEntry> blacklist;
    public final ArrayList<PendingBlacklistEntry> pendingBlacklist;

    public LanguageSection(final ArrayList<LearnedWordEntry> learnedWords, final ArrayList<DictionaryAssetParser.Bigram> learnedBigrams, final ArrayList<TrigramEntry> learnedTrigrams, final ArrayList<BlacklistEntry> blacklist, final ArrayList<PendingBlacklistEntry> pendingBlacklist) {
        this.learnedWords = learnedWords;
        this.learnedBigrams = learnedBigrams;
        this.learnedTrigrams = learnedTrigrams;
        this.blacklist = blacklist;
        this.pendingBlacklist = pendingBlacklist;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LanguageSection)) return false;
        LanguageSection section = (LanguageSection) o;
        // Each list is dereferenced, so none may be null; elements are compared through the entry
        // types' own equals.
        if (!this.learnedWords.equals(section.learnedWords)) return false;
        if (!this.learnedBigrams.equals(section.learnedBigrams)) return false;
        if (!this.learnedTrigrams.equals(section.learnedTrigrams)) return false;
        if (!this.blacklist.equals(section.blacklist)) return false;
        return this.pendingBlacklist.equals(section.pendingBlacklist);
    }

    @Override
    public final int hashCode() {
        // Expands to (((w*31+b)*31+t)*31+bl)*31+p; with all five lists empty each hashes to 1,
        // giving 31+1=32, 32*31+1=993, 993*31+1=30784, 30784*31+1=954305.
        return this.pendingBlacklist.hashCode() + (this.blacklist.hashCode() + (this.learnedTrigrams.hashCode() + (this.learnedBigrams.hashCode() + this.learnedWords.hashCode() * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // Each list prints through its elements' toString, so the string grows with the amount of
        // learned data.
        return "LanguageSection(learnedWords=" + this.learnedWords + ", learnedBigrams=" + this.learnedBigrams + ", learnedTrigrams=" + this.learnedTrigrams + ", blacklist=" + this.blacklist + ", pendingBlacklist=" + this.pendingBlacklist + ")";
    }
}
