package de.velveza.adaptkey

import android.inputmethodservice.InputMethodService

import de.velveza.adaptkey.dictionary.SplitResult
import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.keyboard.AdaptKeyboardView.OnGlideListener
import de.velveza.adaptkey.language.Language

class AdaptKeyService : InputMethodService() {

    /**
     * No members are overridden, so every callback keeps the interface's default behaviour.
     */
    private val cursorControlListener = object : AdaptKeyboardView.OnCursorControlListener {}

    data class ComposingPreview(val split: SplitResult?, val highlighted: Boolean)

    data class DictChoice(val language: Language, val suppressAutocorrect: Boolean)

    // A glide-typed word waiting to be committed, and whether it should be learned.
    data class GlidePendingCommit(val word: String, val learn: Boolean)

    enum class LearnOutcome {
        SKIPPED,
        LEARNED,
        PROMOTED,
        PENDING,
    }

    data class LearnRecord(
        val word: String,
        val previousWord: String?,
        val previousPreviousWord: String?,
        val outcome: LearnOutcome,
    )

    data class RawCorrectionUndo(
        val id: String,
        val centerX: Float,
        val centerY: Float,
        val x: Float,
        val y: Float,
        val weight: Double,
    )

    companion object
}

/**
 * Glide listener of the service's keyboard view; all callbacks keep the listener's
 * default handling.
 */
class GlideListener(private val service: AdaptKeyService) : OnGlideListener
