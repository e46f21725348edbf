/*
 * Orders suggestions so the highest score comes first, for use with standard sorting calls.
 */
package de.velveza.adaptkey.prediction;

import androidx.annotation.NonNull;

import de.velveza.adaptkey.suggestion.Suggestion;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders suggestions by descending score. */
public final class ScoreDescendingComparator implements Comparator<Suggestion> {
    @Override
    public final int compare(@NonNull Suggestion left, @NonNull Suggestion right) {
        // Swapping the arguments inverts natural order: for left 0.4 and right 0.9 the result is
        // positive, so 0.9 sorts first.
        return ComparisonsKt.compareValues(right.score, left.score);
    }
}
