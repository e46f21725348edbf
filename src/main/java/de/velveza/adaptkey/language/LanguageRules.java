package de.velveza.adaptkey.language;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.velveza.adaptkey.dictionary.CompoundSplit;
import de.velveza.adaptkey.dictionary.WordChecker;
import de.velveza.adaptkey.dictionary.WordLookup;

import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Everything in AdaptKey that is language-specific concentrates behind this interface: prefix
 * blocklist, compound splitter, vocabulary artefacts, the comparative plausibility check, and the
 * feminine agent exception check.
 */
public interface LanguageRules {

    /** Gender-inflection monosyllables whitelisted against the feminine `-in→-innen`
     *  agent derivation although they are no agents at all. ("Magin from Magus" stays mute.) */
    boolean blocksAsFeminineAgentException(@NonNull String candidate, @NonNull String stem, boolean stemIsNoun);

    /** `true` for suggestions whose base is a blocked pseudo-prefix
     *  ("ge-", "emp-"). */
    boolean blocksAsSplitPrefix(@NonNull String candidate, long frequency);

    /** `true` when the word is blocked as a compound prefix. */
    boolean blocksAsCompoundPrefix(@NonNull String word, boolean followedByNoun);

    /** Decompose a first-time compound into its parts. */
    @Nullable
    CompoundSplit.Result splitCompound(@NonNull String word, @NonNull WordLookup lookup, @NonNull WordChecker isCompleteWord);

    /** Derived time suggestion (prefix completion, full insertion, fence label). */
    @NonNull
    String timeSuggestionWord();

    /** `true` for a comparative that is at most one correct unit step past a known base. */
    boolean isPlausibleAdjectiveComparative(@NonNull String word, @NonNull Function1<? super String, Boolean> isKnown);

    /** Stopwords that continue a sentence after a pinned autocorrect head. */
    @NonNull
    Set<String> pinnedContinuationStopwords();

    /** Old spellings of the bundled dictionary that are blacklisted. */
    @NonNull
    Set<String> bundledConfusablesBlacklist();

    /** `true` for agreement-shaped `-end/-ent` endings. */
    boolean isPlausibleVerbInflection(@NonNull String candidate, @NonNull Function1<? super String, Boolean> isKnown);

    /** Whether a `,` directly after a digit keeps gluing a number as a decimal separator. */
    boolean decimalCommaGluesDigits();
}
