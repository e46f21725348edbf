/*
 * Ranks dictionary words as readings of a finger trace. candidates() rejects short traces and
 * traces whose ends lie more than one key pitch from a key center. It then pools words from prefix
 * queries on the store and keeps those whose folded form runs from the start key to the end key.
 * Each kept word's key path is evenly resampled and aligned with the trace. The alignment cost is
 * then combined with length-ratio, frequency and next-word terms into one score, and the best
 * eight are returned.
 */
package de.velveza.adaptkey.glide

import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.suggestion.DiacriticFolding
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max

/**
 * Closed-set geometric glide recognition: each lexicon word is turned into the path through its
 * key centers, resampled, and matched against the finger trace by dynamic time warping. The
 * lexicon is pre-filtered by the finger's start key (extended with diacritic variants) and by
 * exact start/end letters, so only real words are ranked.
 */
class GlideRecognizer(
    private val store: DictionaryStore,
    private val layout: GlideKeyGeometry,
    private val folding: DiacriticFolding,
) {
    /**
     * Passed to every per-letter prefix query, so the pool can hold entries from several queries.
     */
    private val poolLimit: Int = 2000
    /**
     * Clock read when weighing how recently a learned n-gram was touched.
     */
    private val now: () -> Long = System::currentTimeMillis

    fun candidates(trace: GlideTrace, previous: String? = null, beforePrevious: String? = null): List<GlideCandidate> {
        // A trace of fewer than six samples yields no candidates.
        if (trace.points.size < 6) return emptyList()
        val points = trace.points
        val startKey = layout.nearestKey(points.first()) ?: return emptyList()
        val endKey = layout.nearestKey(points.last()) ?: return emptyList()
        // Both ends must lie within one key pitch of their nearest center; with a 100 px pitch, a
        // start 120 px from its key returns nothing.
        if (layout.centers[startKey]?.let { points.first().distanceTo(it) }
                ?.takeIf { it <= layout.minKeyPitch } == null ||
            layout.centers[endKey]?.let { points.last().distanceTo(it) }
                ?.takeIf { it <= layout.minKeyPitch } == null
        ) {
            return emptyList()
        }
        // The start key goes in first, so its query's frequency wins when putIfAbsent meets the
        // same word again.
        val startChars = linkedSetOf(startKey)
        startChars += folding.variantsOf(startKey)
        val pool = linkedMapOf<String, Long>()
        for (start in startChars) {
            for (entry in store.unigramsByPrefix(poolLimit, start.toString())) {
                if (!store.isBlacklisted(entry.word)) pool.putIfAbsent(entry.word, entry.frequency)
            }
        }
        // One sample per 160 px of trace, at least 8: a 2000 px trace gives 12.5, which resample
        // rounds up to 13 points.
        val sampleCount = max(8.0, trace.arcLength / 160.0)
        return pool.mapNotNull { (word, frequency) ->
            val folded = folding.fold(word.lowercase())
            // Variants only widen the query; after folding, a word must still begin with startKey
            // itself and end with endKey.
            if (folded.length < 2 || folded.length > 20 ||
                folded.first() != startKey || folded.last() != endKey
            ) return@mapNotNull null
            val template = folded.mapNotNull { layout.centers[it] }
            // A letter with no key center drops the word rather than warping its path.
            if (template.size != folded.length) return@mapNotNull null
            var templateLength = 0.0
            for (index in 1 until template.size) {
                templateLength += template[index - 1].distanceTo(template[index])
            }
            // A word whose letters all share one key, such as a doubled letter, has no path length
            // and is dropped.
            if (templateLength <= 0.0) return@mapNotNull null
            val ratio = templateLength / trace.arcLength
            // Template length over trace length: a 300 px word path against a 1200 px trace gives
            // 0.25 and is dropped.
            if (ratio < 0.3 || ratio > 3.0) return@mapNotNull null
            // A word path longer than the trace gets more samples, one per 160 px of its own
            // length.
            val resampledCount = max(sampleCount, templateLength / 160.0)
            val skeleton = template.resample(resampledCount) ?: return@mapNotNull null

            // Dynamic time warping: mean distance along the cheapest alignment of trace and template.
            val reference = skeleton.points
            val rows = points.size
            val columns = reference.size
            // Only two rows are kept; steps counts the cells on the cheapest path into each cell.
            var costs = DoubleArray(columns)
            var steps = IntArray(columns)
            var nextCosts = DoubleArray(columns)
            var nextSteps = IntArray(columns)
            costs[0] = points[0].distanceTo(reference[0])
            steps[0] = 1
            // First trace point aligned with every reference prefix, costs summed along the row.
            for (column in 1 until columns) {
                costs[column] = points[0].distanceTo(reference[column]) + costs[column - 1]
                steps[column] = steps[column - 1] + 1
            }
            for (row in 1 until rows) {
                nextCosts[0] = points[row].distanceTo(reference[0]) + costs[0]
                nextSteps[0] = steps[0] + 1
                for (column in 1 until columns) {
                    val diagonal = costs[column - 1]
                    val up = costs[column]
                    val left = nextCosts[column - 1]
                    // On ties the diagonal wins, then up, then left; the step count follows the
                    // chosen cell.
                    val (best, bestSteps) = when {
                        diagonal <= up && diagonal <= left -> Pair(diagonal, steps[column - 1])
                        up <= left -> Pair(up, steps[column])
                        else -> Pair(left, nextSteps[column - 1])
                    }
                    nextCosts[column] = points[row].distanceTo(reference[column]) + best
                    nextSteps[column] = bestSteps + 1
                }
                // Swaps the row buffers; after the loop, costs holds the last row.
                costs = nextCosts.also { nextCosts = costs }
                steps = nextSteps.also { nextSteps = steps }
            }
            // Mean cost per aligned step, so a trace with many samples is not penalised just for
            // length.
            val geometric = costs[columns - 1] / steps[columns - 1]

            // Penalty grows with the length mismatch: ratio 2 gives ln 2 × 6 ≈ 4.16.
            val lengthFactor = abs(ln(ratio)).coerceAtMost(10.0) * 6.0
            val freqFactor = if (frequency <= 0) {
                0.0
            } else {
                // Scaled so frequency 100000 gives 6 and frequency 1000 gives about 3.6.
                6.0 * ln(frequency + 1.0) / ln(100_001.0)
            }
            // Next-word nudge: from a learned trigram when there is one, else from the bigram.
            val bigramFactor = if (previous != null) {
                val trigram = if (beforePrevious != null) {
                    store.learnedTrigramWithTimestamp(beforePrevious, previous, word)
                } else {
                    null
                }
                if (trigram != null && trigram.count > 0) {
                    // Learned trigram count of 50 gives decay weight 250, so a 25 nudge, or 37.5
                    // if recent.
                    0.1 * decayWeight(trigram.count, trigram.lastTouched, now())
                } else {
                    val growth = store.bigramFrequency(previous, word)
                    if (growth <= 0) {
                        0.0
                    } else {
                        // A known word before the previous one dilutes the bigram nudge.
                        val dilution = if (beforePrevious != null) 0.4 else 1.0
                        val learned = store.learnedBigramWithTimestamp(previous, word)
                        val learnedCount = learned?.count ?: 0L
                        // Only the bigram frequency above the learned count seeds the nudge.
                        val extra = (growth - learnedCount).toDouble()
                        val seed = if (extra > 0.0) {
                            // An extra of 250 gives a seed of 1.
                            ln(extra + 1.0) / ln(251.0)
                        } else {
                            0.0
                        }
                        val decay = decayWeight(
                            learnedCount,
                            learned?.lastTouched ?: 0L,
                            now(),
                        )
                        // No earlier word, frequency 250, nothing learned: 1.0 × 0.1 × (1 + 0) =
                        // 0.1.
                        dilution * 0.1 * (seed + decay)
                    }
                }
            } else {
                0.0
            }
            // Higher is better: alignment cost and length penalty lower it, frequency and n-gram
            // nudges raise it.
            val score = -(lengthFactor + geometric - freqFactor - bigramFactor)
            GlideCandidate(word, score, geometric)
        }.sortedWith(compareByDescending<GlideCandidate> { it.score }).take(8)
    }

    /** Weight of a learned n-gram count, raised when it was touched within the last two weeks. */
    private fun decayWeight(count: Long, lastTouched: Long, nowMs: Long): Double {
        // A zero or negative count adds no weight.
        if (count <= 0L) return 0.0
        // Count 50 maps to 250, since ln(51)/ln(51) is 1.
        val weight = ln(count + 1.0) * 250.0 / ln(51.0)
        val age = nowMs - lastTouched
        // Ages from 0 to 14 days get the 1.5 boost; a timestamp later than now does not.
        return if (age in 0L..1_209_600_000L) weight * 1.5 else weight
    }
}

/**
 * The path through these points resampled to [count] (rounded up, at least 2) points evenly spaced
 * along it, ends kept; null for fewer than two points or a path of no length.
 */
internal fun List<GlidePoint>.resample(count: Double): GlideTrace? {
    // Fewer than two points cannot form a path.
    if (size < 2) return null
    val total = GlideTrace(ArrayList(this)).arcLength
    if (total <= 0.0) return null
    // A count of 12.5 gives 13 points spaced total/12 apart.
    val n = max(2.0, ceil(count)).toInt()
    val step = total / (n - 1)
    val out = ArrayList<GlidePoint>(n)
    out.add(first())
    var segment = 1
    // Arc length at the start of the current segment.
    var segmentStart = 0.0
    // Only interior points are interpolated; both ends are copied as they are.
    for (k in 1 until n - 1) {
        val target = step * k
        // Moves on until the target arc length falls within the current segment, never past the
        // last one.
        while (segment < size - 1 && segmentStart + this[segment - 1].distanceTo(this[segment]) < target) {
            segmentStart += this[segment - 1].distanceTo(this[segment])
            segment++
        }
        val a = this[segment - 1]
        val b = this[segment]
        val length = a.distanceTo(b)
        // A zero-length segment yields its start point.
        val t = if (length > 0.0) ((target - segmentStart) / length).coerceIn(0.0, 1.0) else 0.0
        out.add(GlidePoint(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t))
    }
    out.add(last())
    return GlideTrace(out)
}
