/*
 * Top-level helpers for the keyboard's
 * logic: key adjacency from row strings, swipe and arm detection, word reclaiming around the
 * cursor, banded weighted edit distance and label shortening. The touch offset model moves through
 * one preferences file: saveOffsetModel writes each key's Stat as an eight-element JSON array,
 * loadOffsetModel reads the same indices back, and seedOffsetStats builds starting Stats from a
 * typing pattern. loadDetectedPattern reads a second key from that same file. The array order in
 * saveOffsetModel and loadOffsetModel must stay in step, or
 * restored statistics land in the wrong fields.
 */
package de.velveza.adaptkey

import android.content.Context
import android.content.ContextWrapper
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout

import de.velveza.adaptkey.dictionary.DictionaryStore
import de.velveza.adaptkey.dictionary.learn
import de.velveza.adaptkey.gesture.SwipeDirection
import de.velveza.adaptkey.gesture.WordExtent
import de.velveza.adaptkey.keyboard.NavigationModeReader
import de.velveza.adaptkey.prediction.Tier3FamilyResult
import de.velveza.adaptkey.touch.OffsetModel
import de.velveza.adaptkey.touch.OffsetModel.Stat
import de.velveza.adaptkey.touch.PatternSeed
import de.velveza.adaptkey.touch.TypingPattern

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlin.math.abs
import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

// Cost sentinel for cells outside the band
private const val UNBOUNDED = 1048576

/**
 * Positions come from row and column indices only, with no stagger, so each key's neighbours are
 * the up to eight grid cells around it; for rows "qwe" and "asd", 'w' gets q, e, a, s and d. A
 * character that appears twice keeps the position of its last occurrence.
 */
public fun buildKeyAdjacency(rows: List<String>): HashMap<Char, HashSet<Char>> {
    val pos = HashMap<Char, Pair<Int, Int>>()
    for ((r, row) in rows.withIndex()) {
        for ((c, ch) in row.withIndex()) {
            pos[ch] = Pair(r, c)
        }
    }
    val adj = HashMap<Char, HashSet<Char>>()
    for ((ch, rc) in pos) {
        val set = HashSet<Char>()
        for ((o, orc) in pos) {
            if (o == ch) continue
            if (abs(rc.first - orc.first) <= 1 &&
                abs(rc.second - orc.second) <= 1
            ) {
                set.add(o)
            }
        }
        adj[ch] = set
    }
    return adj
}

/**
 * Does nothing if the family is empty or the lemma is blank. Every family word is learned with the
 * result's category. Words that differ from the lemma, ignoring case, get the lowercased lemma
 * only when their entry, checked after learning, has no lemma yet, so an existing lemma is never
 * overwritten.
 */
public fun learnWordFamily(store: DictionaryStore, result: Tier3FamilyResult) {
    val family = result.family
    if (family.isEmpty()) return
    val lemma = result.lemma.takeIf { it.isNotBlank() } ?: return
    val lemmaKey = lemma.lowercase(Locale.ROOT)
    for (word in family) {
        store.learn(
            word, null, category = result.category,
        )
        if (word.equals(lemma, ignoreCase = true)) continue
        if (store.entryOf(word)?.lemma == null) {
            store.setLearnedLemma(word, lemmaKey)
        }
    }
}

/**
 * The swipe is NONE only when both axes fall short of the minimum. Otherwise the larger axis
 * decides, and a tie goes horizontal; dx=-30, dy=20 with a minimum of 10 gives LEFT.
 */
public fun classifySwipe(dx: Float, dy: Float, minDistancePx: Float): SwipeDirection {
    require(minDistancePx >= 0f) { "minDistancePx must not be negative: $minDistancePx" }
    val ax = abs(dx)
    val ay = abs(dy)
    if (ax < minDistancePx && ay < minDistancePx) return SwipeDirection.NONE
    return if (ax >= ay) {
        if (dx < 0) SwipeDirection.LEFT else SwipeDirection.RIGHT
    } else {
        if (dy < 0) SwipeDirection.UP else SwipeDirection.DOWN
    }
}

/**
 * Truncates toward zero; 48 at density 2.75 gives 132.
 */
public fun Context.dp(value: Int): Int =
    (value * resources.displayMetrics.density).toInt()

/**
 * Copies into a staging file first and renames it over model.onnx only after the whole stream is
 * written. The old target is deleted first so the rename can take its place, and a failed rename
 * removes the staging file. It returns the number of bytes copied.
 */
public fun installModel(modelDir: File, stream: InputStream): Long {
    if (!modelDir.isDirectory && !modelDir.mkdirs()) {
        throw IOException("cannot create model directory: $modelDir")
    }
    val staging = File(modelDir, "model.onnx.part")
    val copied = staging.outputStream().use { stream.copyTo(it, DEFAULT_BUFFER_SIZE) }
    val target = File(modelDir, "model.onnx")
    target.delete()
    if (!staging.renameTo(target)) {
        staging.delete()
        throw IOException("cannot move imported model into place: $target")
    }
    return copied
}

/**
 * Screen y grows downward, so upward movement is -dy. The gesture arms only when it moves up at
 * least the threshold and at least as far as sideways: dx=5, dy=-40, threshold 30 is true.
 */
public fun isSwipeUpArmed(dx: Float, dy: Float, activateThresholdPx: Float): Boolean {
    require(activateThresholdPx >= 0f) {
        "activateThresholdPx must not be negative: $activateThresholdPx"
    }
    val up = -dy
    return up >= activateThresholdPx && up >= abs(dx)
}

/**
 * Blank or whitespace-only input gives null, and masked input always shows six bullets regardless
 * of length. Whitespace runs collapse to one space, and anything over 24 characters keeps 23 plus
 * an ellipsis, so labels never exceed 24.
 */
public fun clipLabel(text: CharSequence, masked: Boolean): String? {
    if (text.isBlank()) return null
    if (masked) return "•".repeat(6)
    val collapsed = text.toString().replace(Regex("\\s+"), " ").trim()
    if (collapsed.isEmpty()) return null
    return if (collapsed.length > 24) collapsed.take(23) + "…" else collapsed
}

/**
 * A missing key returns a fresh model. Arrays shorter than eight entries use defaults for the
 * later fields, with weightSum falling back to count. Any parse failure also yields the model
 * instead of throwing.
 */
public fun loadOffsetModel(context: ContextWrapper): OffsetModel {
    val model = OffsetModel()
    val raw = context.getSharedPreferences("adaptkey_offset_model", Context.MODE_PRIVATE)
        .getString("stats", null) ?: return model
    return runCatching {
        val json = JSONObject(raw)
        val stats = HashMap<String, Stat>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val id = keys.next()
            val arr = json.getJSONArray(id)
            val count = arr.getLong(0)
            stats[id] = Stat(
                count = count,
                meanDx = arr.getDouble(1),
                meanDy = arr.getDouble(2),
                m2Dx = arr.getDouble(3),
                m2Dy = arr.getDouble(4),
                sizeCount = if (arr.length() > 5) arr.getLong(5) else 0L,
                meanSize = if (arr.length() > 6) arr.getDouble(6) else 0.0,
                weightSum = if (arr.length() > 7) arr.getDouble(7) else count.toDouble(),
            )
        }
        model.restore(stats)
        model
    }.getOrDefault(model)
}

/**
 * A missing value or a name no longer in the enum falls back to UNKNOWN.
 */
public fun loadDetectedPattern(context: Context): TypingPattern {
    val raw = context.getSharedPreferences("adaptkey_offset_model", Context.MODE_PRIVATE)
        .getString("typing_pattern", null) ?: return TypingPattern.UNKNOWN
    return runCatching { TypingPattern.valueOf(raw) }.getOrDefault(TypingPattern.UNKNOWN)
}

internal fun AdaptKeyService.readAsset(path: String): String =
    assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }

/**
 * mode is null when the secure setting is missing or unreadable, and forceFsg is true only when
 * the global value is exactly 1.
 */
public fun AdaptKeyService.readNavigationMode(): NavigationModeReader.Raw {
    val r = contentResolver
    val mode = runCatching { Settings.Secure.getInt(r, "navigation_mode") }.getOrNull()
    val forceFsg = runCatching { Settings.Global.getInt(r, "force_fsg_nav_bar", 0) == 1 }.getOrDefault(false)
    return NavigationModeReader.Raw(mode, forceFsg)
}

/**
 * Letters and apostrophes are gathered from the end of before and the start of after; before "hel"
 * and after "lo world" give "hel" and "lo".
 */
public fun reclaimWord(before: CharSequence, after: CharSequence): WordExtent.Reclaim {
    var i = before.length
    while (i > 0 && (before[i - 1].isLetter() || before[i - 1] == '\'')) i--
    var j = 0
    while (j < after.length && (after[j].isLetter() || after[j] == '\'')) j++
    return WordExtent.Reclaim(
        before.subSequence(i, before.length).toString(),
        after.subSequence(0, j).toString(),
    )
}

/**
 * Returns the row's left edge such that the centre of cell index lands at x. With widths [10, 20,
 * 30], index 1 and x=100, start = 100 - (10 + 10) = 80. The index is clamped into the list, the
 * result is clamped to [min, max], and an inverted range returns min.
 */
public fun rowLeft(
    x: Float,
    cellWidths: List<Float>,
    index: Int,
    min: Float,
    max: Float,
): Float {
    require(cellWidths.isNotEmpty()) { "cellWidths must not be empty" }
    require(cellWidths.all { it > 0f }) { "every cell width must be > 0" }
    val target = index.coerceIn(0, cellWidths.size - 1)
    val start = x - (cellWidths.take(target).sum() + cellWidths[target] / 2f)
    return if (max < min) min else start.coerceIn(min, max)
}

/**
 * Each Stat is copied before its fields are read. The put order defines the indices that load
 * expects.
 */
public fun saveOffsetModel(context: Context, model: OffsetModel) {
    val json = JSONObject()
    model.stats.mapValues { it.value.copy() }.forEach { (id, s) ->
        json.put(
            id,
            JSONArray().apply {
                put(s.count)
                put(s.meanDx)
                put(s.meanDy)
                put(s.m2Dx)
                put(s.m2Dy)
                put(s.sizeCount)
                put(s.meanSize)
                put(s.weightSum)
            },
        )
    }
    context.getSharedPreferences("adaptkey_offset_model", Context.MODE_PRIVATE)
        .edit()
        .putString("stats", json.toString())
        .apply()
}

/**
 * UNKNOWN or an empty list yields no seeds. typicalHalfW is the median half width (the upper
 * middle one for even counts). v runs from 0 for the smallest centerY to 1 for the largest, or 0
 * when all candidates share one row. Each seed claims 25 samples, and m2 is stdDev² × 24, so the
 * sample variance m2 / (count − 1) equals stdDev².
 */
public fun seedOffsetStats(pattern: TypingPattern, list: ArrayList<OffsetModel.Candidate>): Map<String, Stat> {
    if (pattern == TypingPattern.UNKNOWN || list.isEmpty()) return emptyMap()
    val rowWidth = list.maxOf { it.centerX + it.halfWidth } -
        list.minOf { it.centerX - it.halfWidth }
    val rowTop = list.minOf { it.centerY }
    val rowBottom = list.maxOf { it.centerY }
    val typicalHalfW = list.map { it.halfWidth }.sorted().let { it[it.size / 2] }.toDouble()
    val twoThumbs = pattern == TypingPattern.TWO_THUMBS
    val oneThumb = pattern == TypingPattern.LEFT_THUMB || pattern == TypingPattern.RIGHT_THUMB
    val out = HashMap<String, Stat>()
    for (cand in list) {
        val v = if (rowBottom > rowTop) {
            ((cand.centerY - rowTop) / (rowBottom - rowTop)).toDouble()
        } else {
            0.0
        }
        val shape = if (twoThumbs) {
            PatternSeed.Shape(
                typicalHalfW * 0.65,
                cand.halfHeight * 0.55,
                0.0,
                0.0,
            )
        } else {
            // horizontal home position of the typing hand, as a fraction of the row width
            val home = when (pattern.ordinal) {
                1 -> 0.8
                2 -> 0.2
                3 -> 0.8333333333333334
                4 -> 0.16666666666666666
                else -> 0.5
            }
            // side grows from 0 at the home position to 1 at half a row width away, and it widens
            // the spread and the skew for keys far from home.
            val offset = cand.centerX - home * rowWidth
            val side = (abs(offset) / (rowWidth / 2.0)).coerceIn(0.0, 1.0)
            val base = if (oneThumb) 0.55 else 0.35
            val widen = if (oneThumb) 1.1 else 0.9
            var normX = base + widen * side
            var normY = if (oneThumb) 0.50 else 0.45
            var skew = (if (oneThumb) 0.6 else 0.5) * side
            var verticalScale = 0.0
            // For one thumb, candidates with smaller centerY (bottom near 1) get more vertical
            // spread, extra horizontal spread and a vertical mean shift that also adds to the
            // skew.
            if (oneThumb) {
                val bottom = 1.0 - v
                normY += 0.6 * bottom
                val extra = 0.30 * bottom
                normX += extra
                verticalScale = 0.35 * bottom
                skew += verticalScale
            }
            // touches drift back toward the home position
            skew = when {
                offset > 0.0 -> -skew * typicalHalfW
                offset < 0.0 -> skew * typicalHalfW
                else -> 0.0
            }
            PatternSeed.Shape(
                normX * typicalHalfW,
                normY * cand.halfHeight,
                skew,
                verticalScale * cand.halfHeight,
            )
        }
        out[cand.id] = Stat(
            count = 25,
            meanDx = shape.meanDx,
            meanDy = shape.meanDy,
            m2Dx = shape.stdDevX * shape.stdDevX * 24.0,
            m2Dy = shape.stdDevY * shape.stdDevY * 24.0,
        )
    }
    return out
}

/**
 * Returns s.length when the rest of the string is whitespace or start is already past the end.
 */
public fun skipWhitespace(start: Int, s: String): Int {
    var i = start
    while (i < s.length && s[i].isWhitespace()) i++
    return i
}

/**
 * Both the TextView and View minimum sizes are zeroed, and padding is removed, so the fixed 48dp
 * square layout params are what set the size.
 */
public fun Context.squareIconButton(text: String, description: String): Button {
    return Button(this, null, android.R.attr.borderlessButtonStyle).apply {
        this.text = text
        contentDescription = description
        minWidth = 0
        minimumWidth = 0
        minHeight = 0
        minimumHeight = 0
        setPadding(0, 0, 0, 0)
        layoutParams = LinearLayout.LayoutParams(dp(48), dp(48))
    }
}

/**
 * Cells farther than band from the diagonal are set to UNBOUNDED, so paths through them lose to
 * in-band paths. Substitution cost comes from the cost callback. For example, "a" against "b" with
 * cost 1 and limit 4 gives band 2 and curr[1] = min(0+1, 2+2, 2+2) = 1.
 */
public fun weightedDistance(
    a: String,
    b: String,
    limit: Int,
    cost: (Char, Char) -> Int,
): Int {
    val n = a.length
    val m = b.length
    // banded edit distance; insertions and deletions cost 2
    val band = if (limit < UNBOUNDED) limit / 2 else maxOf(n, m)
    var prev = IntArray(m + 1) { if (it <= band) it * 2 else UNBOUNDED }
    var curr = IntArray(m + 1)
    for (i in 1..n) {
        val lo = maxOf(0, i - band)
        val hi = minOf(m, i + band)
        for (j in 0..m) {
            curr[j] = if (j !in lo..hi) {
                UNBOUNDED
            } else if (j == 0) {
                i * 2
            } else {
                minOf(
                    prev[j - 1] + cost(a[i - 1], b[j - 1]),
                    prev[j] + 2,
                    curr[j - 1] + 2,
                )
            }
        }
        // Swapping the rows reuses two arrays; after the last row, prev holds the final distances.
        val tmp = prev; prev = curr; curr = tmp
    }
    return prev[m]
}

