/*
 * Orders suggestion, dictionary, credential, glide, string, pair and map-entry data for sorting,
 * with the int kind fixed at construction choosing one ordering per instance. Most orderings pass
 * obj2 before obj to Kotlin's compareValues, so larger values sort first; the two part-of-speech
 * orderings keep ascending enum ordinal order. The comparator is raw, so each kind must be paired
 * with elements of its matching type or the casts throw ClassCastException.
 */
package de.velveza.adaptkey;

import de.velveza.adaptkey.credential.CredentialEntry;
import de.velveza.adaptkey.dictionary.LearnedWordEntry;
import de.velveza.adaptkey.dictionary.PartOfSpeech;
import de.velveza.adaptkey.dictionary.WordEntry;
import de.velveza.adaptkey.glide.GlideCandidate;
import de.velveza.adaptkey.suggestion.Suggestion;

import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/* Shared comparator; kind selects which ordering is applied. */
public final class SharedComparator implements Comparator {
    /**
     * Read on every compare call; any value outside 4 to 21 falls through to the default ordering.
     */
    public final int kind;

    public SharedComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Descending trace for kind 7: scores a=0.9 and b=0.5 give compareValues(0.5, 0.9), a
        // negative result, so a sorts before b.
        switch (this.kind) {
            case 4:
                // Map entries ordered by their Comparable values, largest first; compareValues
                // ranks a null value below any non-null value, so null values end up last here.
                return ComparisonsKt.compareValues((Comparable) ((Map.Entry) obj2).getValue(), (Comparable) ((Map.Entry) obj).getValue());
            case 5:
                return ComparisonsKt.compareValues(((CredentialEntry) obj2).frequency, ((CredentialEntry) obj).frequency);
            case 6:
                return ComparisonsKt.compareValues((Double) ((Map.Entry) obj2).getValue(), (Double) ((Map.Entry) obj).getValue());
            case 7:
                return ComparisonsKt.compareValues(((Suggestion) obj2).score, ((Suggestion) obj).score);
            case 8:
                // Arguments are not swapped, so part-of-speech constants sort in declaration
                // order.
                return ComparisonsKt.compareValues(((PartOfSpeech) obj).ordinal(), ((PartOfSpeech) obj2).ordinal());
            case 9:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 10:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 11:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 12:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 13:
                return ComparisonsKt.compareValues(((WordEntry) obj2).frequency, ((WordEntry) obj).frequency);
            case 14:
                return ComparisonsKt.compareValues(((PartOfSpeech) obj).ordinal(), ((PartOfSpeech) obj2).ordinal());
            case 15:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 16:
                return ComparisonsKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 17:
                return ComparisonsKt.compareValues(((WordEntry) obj2).frequency, ((WordEntry) obj).frequency);
            case 18:
                return ComparisonsKt.compareValues(((GlideCandidate) obj2).score, ((GlideCandidate) obj).score);
            case 19:
                // Longer strings first; strings of equal length compare as 0.
                return ComparisonsKt.compareValues(((String) obj2).length(), ((String) obj).length());
            case 20:
                // Entries with the larger lastTouched value sort first.
                return ComparisonsKt.compareValues(((LearnedWordEntry) obj2).lastTouched, ((LearnedWordEntry) obj).lastTouched);
            case 21:
                return ComparisonsKt.compareValues((Double) ((Pair) obj2).getSecond(), (Double) ((Pair) obj).getSecond());
            // Same descending order on the pair's second Double as kind 21.
            default:
                return ComparisonsKt.compareValues((Double) ((Pair) obj2).getSecond(), (Double) ((Pair) obj).getSecond());
        }
    }
}
