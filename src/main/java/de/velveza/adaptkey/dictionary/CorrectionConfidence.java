package de.velveza.adaptkey.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Confidence scores for suggested corrections.
 */
public abstract class CorrectionConfidence {
    /**
     * Confidence for a correction whose source is already a known word: the log of the
     * word-to-source count ratio, scaled so that a ratio of 500 reaches 1.
     *
     * @param sourceCount count of the source word
     * @param wordCount count of the suggested word
     * @param prefixShiftsAway caps the score at 0.55 when set
     */
    public static double forKnownWordOverride(long sourceCount, long wordCount, boolean prefixShiftsAway) {
        // Counts below one are clamped to one so the ratio never divides by zero.
        long count = (sourceCount < 1L) ? 1L : sourceCount;
        double ratio = ((double) wordCount) / count;

        // Ratios at or below 1 score 0. For example, ratio 500 gives 1 and ratio 22.36 gives about
        // 0.5. Ratios above 500 are clamped to 1.
        double score = (ratio <= 1.0) ? 0.0 : RangesKt.coerceIn(Math.log(ratio) / Math.log(500.0), 0.0, 1.0);

        if (prefixShiftsAway) {
            // Caps the score but never raises it, so a low score stays low.
            score = Math.min(score, 0.55);
        }

        return score;
    }

    /**
     * Log frequency mapped onto [0, 1]. Counts below one are clamped to one before taking the log.
     *
     * @param wide use the wider range (ceiling 2000 instead of 25)
     */
    public static double frequencyFactor(long targetCount, boolean wide) {
        long t = (targetCount < 1L) ? 1L : targetCount;
        double ceiling = wide ? 2000.0 : 25.0;

        // Narrow range: count 5 gives log 5 / log 25 = 0.5. Wide range: 2000 or more gives 1. A
        // count of 1 always gives 0.
        return RangesKt.coerceIn(Math.log(t) / Math.log(ceiling), 0.0, 1.0);
    }

    /**
     * Whether the source starts with a known German prefix (the longest one matching)
     * that the target does not start with.
     */
    public static boolean prefixShiftsAway(String source, String target) {
        List<String> matches = new ArrayList<>();
        for (String prefix : PLAUSIBLE_GERMAN_PREFIXES) {
            // Matching is case-sensitive, so capitalised words match no lowercase prefix.
            if (StringsKt.startsWith(source, prefix, false)) {
                matches.add(prefix);
            }
        }

        // Longest matching prefix; the first one wins on equal length.
        String sourcePrefix = null;
        // Example: "beitragen" matches "be" and "bei", so "bei" is chosen. Against target
        // "betragen" the result is true.
        Iterator<String> it = matches.iterator();
        if (it.hasNext()) {
            sourcePrefix = it.next();
            int longest = sourcePrefix.length();
            while (it.hasNext()) {
                String candidate = it.next();
                if (longest < candidate.length()) {
                    sourcePrefix = candidate;
                    longest = candidate.length();
                }
            }
        }

        // A source with no known prefix never counts as shifting away.
        if (sourcePrefix == null) {
            return false;
        }

        return !StringsKt.startsWith(target, sourcePrefix, false);
    }

    /**
     * Kotlin setOf keeps this listing order, so among equal-length matches the earlier entry wins.
     */
    public static final Set<String> PLAUSIBLE_GERMAN_PREFIXES = SetsKt.setOf("ab", "an", "auf", "aus", "be", "bei", "durch", "ein", "emp", "ent", "er", "ge", "hinter", "los", "mit", "nach", "ob", "um", "unter", "ver", "vor", "weg", "wider", "zer", "zu", "\u00FCber", "voll", "wieder", "miss", "ur");
}
