package de.velveza.adaptkey

import android.widget.Toast

import de.velveza.adaptkey.dictionary.LanguageEngine
import de.velveza.adaptkey.keyboard.Key
import de.velveza.adaptkey.keyboard.KeyCode
import de.velveza.adaptkey.settings.SettingsStore
import de.velveza.adaptkey.suggestion.RawCoordinateCorrection
import de.velveza.adaptkey.touch.TapPoint
import de.velveza.adaptkey.touch.TypingPattern

import kotlin.math.hypot

/** How long the offset model waits after the last tap before it is saved. */
private const val OFFSET_MODEL_SAVE_DELAY_MS = 2000L

/**
 * Touch learning for a tap at ([x], [y]) the keyboard view delivers, before the service types
 * it. With touch learning on, a letter records its offset from its key's centre with the tap's
 * [weight]; a key other than the removed one right after a backspace takes that letter's record
 * back ([AdaptKeyService.RawCorrectionUndo]); the model is saved once taps pause. Every tap that
 * goes into the composing word also keeps its raw [TapPoint] for [respeller].
 */
fun AdaptKeyService.learnTap(key: Key, x: Float, y: Float, weight: Double) {
    val undo = rawCorrectionUndo
    rawCorrectionUndo = null
    if (undo != null && key.id != undo.id) {
        offsetModel.takeBack(undo.id, (undo.x - undo.centerX).toDouble(), (undo.y - undo.centerY).toDouble(), undo.weight)
        saveOffsetModelLater()
    }
    val recorded = lastRecordedTap
    lastRecordedTap = null
    val c = key.char
    if (key.code == KeyCode.DELETE) {
        rawCorrectionUndo = recorded
        if (composing.isNotEmpty() && composingOffset > 0) {
            if (tapPoints.size == composing.length) tapPoints.removeAt(composingOffset - 1) else tapPoints.clear()
        }
        return
    }
    if (key.code != KeyCode.CHAR || c == null) return
    if ((c.isLetter() || c == '\'' && composing.isNotEmpty()) && tapPoints.size == composing.length) {
        tapPoints.add(composingOffset, TapPoint(x, y, weight))
    }
    val rect = keyboardView?.keyRects?.firstOrNull { it.first === key }?.second
    if (!c.isLetter() || !settings.touchLearningEnabled || rect == null) return
    offsetModel.record(key.id, (x - rect.centerX()).toDouble(), (y - rect.centerY()).toDouble(), weight)
    lastRecordedTap = AdaptKeyService.RawCorrectionUndo(key.id, rect.centerX(), rect.centerY(), x, y, weight)
    saveOffsetModelLater()
}

private fun AdaptKeyService.saveOffsetModelLater() {
    handler.removeCallbacks(saveOffsetModelTask)
    handler.postDelayed(saveOffsetModelTask, OFFSET_MODEL_SAVE_DELAY_MS)
}

/**
 * Respells [word] from its raw taps against the letter keys' centres, both read now (UI thread).
 * The returned search, run on the worker, gives the words the dictionary knows with [word]'s
 * length whose every letter's key centre lies within one key of its tap, the smallest gap (the
 * taps' weighted distances, in keys) first; nothing for a known word or one not typed tap by tap.
 */
fun AdaptKeyService.respeller(engine: LanguageEngine, word: String): () -> List<RawCoordinateCorrection.Respelling> {
    val taps = tapPoints.toList()
    val keys = keyboardView?.keyRects.orEmpty()
        .filter { it.first.code == KeyCode.CHAR && it.first.char?.isLetter() == true }
        .associate { it.first.char!! to it.second }
    if (word.isEmpty() || taps.size != word.length) return { emptyList() }
    // The distance of tap i from the key of c, in key widths and heights; null beyond one key.
    fun reach(i: Int, c: Char): Double? = keys[c]?.let {
        hypot((taps[i].x - it.centerX()) / it.width(), (taps[i].y - it.centerY()) / it.height()).toDouble()
    }?.takeIf { it <= 1.0 }
    return {
        val lower = word.lowercase()
        if (engine.suggestions.isKnownWord(lower)) {
            emptyList()
        } else {
            engine.store.correctionCandidates(lower, keys.keys.filter { reach(0, it) != null }.toSet())
                .filter { it.lowercase().length == lower.length && it.lowercase() != lower }
                .mapNotNull { candidate ->
                    val letters = candidate.lowercase()
                    var gap = 0.0
                    for (i in taps.indices) gap += taps[i].weight * (reach(i, letters[i]) ?: return@mapNotNull null)
                    RawCoordinateCorrection.Respelling(candidate, gap)
                }
                .filter { engine.suggestions.isKnownWord(it.word.lowercase()) }
                .sortedBy { it.gap }
        }
    }
}

/**
 * Offers the touch calibration once, with a notice, while no typing pattern is chosen. The service
 * calls it before it listens to the settings: the flag is no setting to reload for.
 */
fun AdaptKeyService.offerCalibration() {
    val prefs = SettingsStore.prefs(this)
    if (prefs.getBoolean("k01_calibration_offered", false) || loadDetectedPattern(this) != TypingPattern.UNKNOWN) return
    prefs.edit().putBoolean("k01_calibration_offered", true).apply()
    Toast.makeText(this, R.string.k01_calibration_offer, Toast.LENGTH_LONG).show()
}
