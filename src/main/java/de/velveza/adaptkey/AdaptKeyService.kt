package de.velveza.adaptkey

import android.content.SharedPreferences
import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.InputConnection
import android.widget.inline.InlineContentView

import androidx.core.view.WindowInsetsCompat

import de.velveza.adaptkey.dictionary.SplitResult
import de.velveza.adaptkey.emoji.EmojiDataset
import de.velveza.adaptkey.emoji.EmojiKeywordIndex
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.glide.GlideKeyGeometry
import de.velveza.adaptkey.glide.GlideTrace
import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.keyboard.AdaptKeyboardView.OnGlideListener
import de.velveza.adaptkey.keyboard.CursorControlGesture
import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView
import de.velveza.adaptkey.keyboard.Key
import de.velveza.adaptkey.language.CharNgramProfile
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.prediction.Tier3Orchestrator
import de.velveza.adaptkey.prediction.Tier3Outcome
import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider
import de.velveza.adaptkey.settings.AdaptSettings
import de.velveza.adaptkey.settings.SettingsStore
import de.velveza.adaptkey.suggestion.BlacklistConfirmationRequest
import de.velveza.adaptkey.suggestion.Suggestion
import de.velveza.adaptkey.touch.AmbiguityResult
import de.velveza.adaptkey.touch.OffsetModel

class AdaptKeyService : InputMethodService() {

    /**
     * Moves the editor's cursor, or extends the selection, as the keyboard view reports cursor control.
     */
    private val cursorControlListener: AdaptKeyboardView.OnCursorControlListener = AdaptKeyServiceCursorControlListener1(this)

    // Cursor-control state; the keyboard view's stillness runnable rewrites it when the SELECTION stage starts.
    var cursorControlAnchor = 0
    var cursorControlPosition = 0
    var cursorControlOriginColumn = 0
    var cursorControlLatestCharacters = 0
    var cursorControlLatestLines = 0
    var cursorControlAppliedLines = 0
    var cursorControlLastAppliedCharacters = Int.MIN_VALUE
    var cursorControlLastAppliedLines = Int.MIN_VALUE
    var cursorControlTargetActive = false

    /** Column of the cursor in its line: the characters between the last line break and the cursor. */
    fun currentColumn(inputConnection: InputConnection): Int {
        val before = inputConnection.getTextBeforeCursor(4096, 0) ?: return 0
        return before.length - 1 - before.lastIndexOf('\n')
    }

    fun showCursorControlHint(stage: CursorControlGesture.Stage): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")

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

    companion object {
        // AdaptKeyServiceLambda13: cancellation probes of the background work of generation index.
        fun valueForIndex(index: Int, service: AdaptKeyService): Boolean = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun deferredValueForIndex(index: Int, service: AdaptKeyService): Boolean = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")

        // AdaptKeyServiceLambda16: UI-thread posts.
        fun applyEntryMap(service: AdaptKeyService, stores: LinkedHashMap<*, *>): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun applyItemList(service: AdaptKeyService, suggestions: List<*>): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleText(service: AdaptKeyService, text: String): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")

        // AdaptKeyServiceLambda17 kind 0.
        fun createDefaultValue(): Tier3Orchestrator = Tier3Orchestrator()

        // AdaptKeyServiceLambda18: lazy loaders.
        fun createPrimaryValue(service: AdaptKeyService): AdaptSettings = SettingsStore.load(service)
        fun createSecondaryValue(service: AdaptKeyService): OffsetModel = load(service)
        fun createTertiaryValue(service: AdaptKeyService): EmojiDataset = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun createQuaternaryValue(service: AdaptKeyService): EmojiKeywordIndex = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun createFallbackValue(service: AdaptKeyService): Map<Language, CharNgramProfile> = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")

        // AdaptKeyServiceLambda20/21: inline autofill.
        fun onInlineContentViewReady(index: Int, service: AdaptKeyService, bar: InlineSuggestionsBarView, view: InlineContentView?): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun showInlineSuggestionsBar(index: Int, service: AdaptKeyService, bar: InlineSuggestionsBarView): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun applyInlineSuggestionList(index: Int, service: AdaptKeyService, suggestions: List<*>): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")

        // AdaptKeyServiceLambda22.
        fun attachTier3Provider(service: AdaptKeyService, provider: OnnxTier3Provider): Unit = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")
        fun detachTier3Provider(service: AdaptKeyService, provider: OnnxTier3Provider): Unit = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")

        // AdaptKeyServiceLambda23: the keyboard view, suggestion bar, extra row and emoji panel listeners.
        fun handleQuery(service: AdaptKeyService, query: String): List<String> = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun applyWindowInsets(service: AdaptKeyService, view: View, insets: WindowInsetsCompat): WindowInsetsCompat = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleKeyPress(service: AdaptKeyService, key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleOtherKeyPress(service: AdaptKeyService, key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleLongPress(service: AdaptKeyService, key: Key): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handlePopupSelected(service: AdaptKeyService, key: Key, text: String): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleSwipe(service: AdaptKeyService, action: GestureAction): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleBackspaceRepeat(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleBackspaceRepeatEnd(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleSuggestionClick(service: AdaptKeyService, index: Int, suggestion: Suggestion): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleBlacklist(service: AdaptKeyService, word: String): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleForgetLearned(service: AdaptKeyService, word: String): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleForbidLearned(service: AdaptKeyService, word: String): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleBlacklistConfirmRejected(service: AdaptKeyService, request: BlacklistConfirmationRequest): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleSwipeDown(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun handleEmojiClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleSettingsClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleCredentialModeClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleTouchZoneToggleClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleUrlModeToggleClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleGlideToggleClick(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleEmojiSelected(service: AdaptKeyService, emoji: String): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun handleSearchActiveChanged(service: AdaptKeyService, active: Boolean): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")

        // AdaptKeyServiceCursorControlListener1 and GlideListener.
        fun handleCursorControlStart(service: AdaptKeyService, stage: CursorControlGesture.Stage): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleCursorControlMove(service: AdaptKeyService, columns: Int, lines: Int): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleCursorControlEnd(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleGlideUpdate(service: AdaptKeyService, trace: GlideTrace, geometry: GlideKeyGeometry): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun handleGlideEnd(service: AdaptKeyService, trace: GlideTrace, geometry: GlideKeyGeometry): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")

        // AdaptKeyServiceLambda26: the clipboard chip's buttons.
        fun onPrimaryClick(service: AdaptKeyService, view: View): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun onSecondaryClick(service: AdaptKeyService, view: View): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun onTertiaryClick(service: AdaptKeyService, view: View): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")

        // AdaptKeyServiceListener75: preference listeners.
        fun lambda75Case0(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda75Case1(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda75Case2(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")

        // AdaptKeyServiceRunnable49: posted work.
        fun lambda49Case0(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda49Case1(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda49Case2(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun lambda49Case3(service: AdaptKeyService): Unit = TODO("Touch learning and calibration: the offset model learns from taps; the calibration screen seeds it")
        fun lambda49Case4(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun lambda49Case5(service: AdaptKeyService): Unit = TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        fun lambda49Case6(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun lambda49Case7(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda49Case8(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")
        fun lambda49Case9(service: AdaptKeyService): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun lambda49Default(service: AdaptKeyService): Unit = TODO("The keyboard service: typing, suggestion bar, autocorrect, capitalisation, learning, settings, and the start command")

        // AdaptKeyServiceRunnable53, Runnable56 and Runnable67.
        fun lambda53(
            index: Int,
            service: AdaptKeyService,
            orchestrator: Tier3Orchestrator,
            text: String,
            prefix: String,
            suffix: String,
            candidates: List<Any?>,
            threshold: LlmActivationThreshold,
            limit: Int,
            key: String,
            others: List<Any?>,
        ): Unit = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")
        fun lambda56Case0(oldProviders: ArrayList<Any?>, service: AdaptKeyService, provider: OnnxTier3Provider): Unit = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")
        fun lambda67Case0(index: Int, service: AdaptKeyService, text: String, label: String, word: String, language: Language): Unit = TODO("Cursor control, glide typing, gestures, token repair, language detection, inline autofill, insets, sweeps")
        fun lambda67Default(index: Int, service: AdaptKeyService, text: String, label: String, outcome: Tier3Outcome, suggestions: List<Any?>): Unit = TODO("Tier 3: on-device language-model suggestions through ONNX, word families, and the model engine sync")
    }
}

/**
 * Glide listener of the service's keyboard view; it hands each trace to the service.
 */
class GlideListener(private val service: AdaptKeyService) : OnGlideListener {
    override fun onGlideUpdate(trace: GlideTrace, geometry: GlideKeyGeometry) = AdaptKeyService.handleGlideUpdate(service, trace, geometry)

    override fun onGlideEnd(trace: GlideTrace, geometry: GlideKeyGeometry) = AdaptKeyService.handleGlideEnd(service, trace, geometry)
}
