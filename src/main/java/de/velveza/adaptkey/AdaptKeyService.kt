package de.velveza.adaptkey

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.inputmethodservice.InputMethodService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InlineSuggestion
import android.view.inputmethod.InlineSuggestionsRequest
import android.view.inputmethod.InlineSuggestionsResponse
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout
import android.widget.inline.InlineContentView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import de.velveza.adaptkey.capitalisation.CapitalisationContext
import de.velveza.adaptkey.capitalisation.CapsMode
import de.velveza.adaptkey.capitalisation.CasingRules
import de.velveza.adaptkey.capitalisation.CasingRulesRegistry
import de.velveza.adaptkey.capitalisation.DefaultCasingRules
import de.velveza.adaptkey.credential.CredentialStore
import de.velveza.adaptkey.credential.LoginFieldDetector
import de.velveza.adaptkey.credential.LoginFieldKind
import de.velveza.adaptkey.diagnostics.DiagnosticLog
import de.velveza.adaptkey.dictionary.AutoSplitMode
import de.velveza.adaptkey.dictionary.BlacklistCategory
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.LanguageEngine
import de.velveza.adaptkey.dictionary.LearnedLemmaLinking
import de.velveza.adaptkey.dictionary.SplitResult
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.emoji.EmojiDataset
import de.velveza.adaptkey.emoji.EmojiKeywordIndex
import de.velveza.adaptkey.emoji.EmojiPanelView
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.gesture.WordExtent
import de.velveza.adaptkey.glide.GlideCommitPolicy
import de.velveza.adaptkey.glide.GlideKeyGeometry
import de.velveza.adaptkey.glide.GlideRecognizer
import de.velveza.adaptkey.glide.GlideTrace
import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.keyboard.AdaptKeyboardView.OnGlideListener
import de.velveza.adaptkey.keyboard.AlternativeScript
import de.velveza.adaptkey.keyboard.BottomInsetPolicy
import de.velveza.adaptkey.keyboard.CursorControlGesture
import de.velveza.adaptkey.keyboard.EditorKind
import de.velveza.adaptkey.keyboard.ExtraRowView
import de.velveza.adaptkey.keyboard.HapticTier
import de.velveza.adaptkey.keyboard.InlineSuggestionsBarView
import de.velveza.adaptkey.keyboard.InputSurface
import de.velveza.adaptkey.keyboard.Key
import de.velveza.adaptkey.keyboard.KeyCode
import de.velveza.adaptkey.keyboard.KeyboardLayout
import de.velveza.adaptkey.keyboard.LayoutRegistry
import de.velveza.adaptkey.keyboard.PanelNavigation
import de.velveza.adaptkey.keyboard.SignFlip
import de.velveza.adaptkey.keyboard.VisualCaretServo
import de.velveza.adaptkey.language.CharNgramProfile
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.prediction.NoopTier3Provider
import de.velveza.adaptkey.prediction.Tier3FamilyRequest
import de.velveza.adaptkey.prediction.Tier3Orchestrator
import de.velveza.adaptkey.prediction.Tier3Outcome
import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider
import de.velveza.adaptkey.settings.AdaptSettings
import de.velveza.adaptkey.settings.SettingsActivity
import de.velveza.adaptkey.settings.SettingsStore
import de.velveza.adaptkey.suggestion.BlacklistConfirmationOutcome
import de.velveza.adaptkey.suggestion.BlacklistConfirmationRequest
import de.velveza.adaptkey.suggestion.BlacklistConfirmationResult
import de.velveza.adaptkey.suggestion.ClipboardExtraction
import de.velveza.adaptkey.suggestion.Correction
import de.velveza.adaptkey.suggestion.Suggestion
import de.velveza.adaptkey.suggestion.SuggestionBarView
import de.velveza.adaptkey.touch.AmbiguityResult
import de.velveza.adaptkey.touch.OffsetModel
import de.velveza.adaptkey.touch.TapPoint
import de.velveza.adaptkey.touch.TapAmbiguity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AdaptKeyService : InputMethodService() {

    /**
     * Moves the editor's cursor, or extends the selection, as the keyboard view reports cursor control.
     */
    private val cursorControlListener: AdaptKeyboardView.OnCursorControlListener = AdaptKeyServiceCursorControlListener(this)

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

    /** Caret positions the editor reported during cursor control, to steer the caret to the crosshair. */
    val caretServo = VisualCaretServo()

    /** The caret's x minus the crosshair's x when the editor's first report of this stage came. */
    var caretServoShift = 0f
    private val cursorHintEnd = AdaptKeyServiceTask(2, this)

    /** The space bar names the stage until [AdaptKeyServiceTask] id 2 puts the language back. */
    fun showCursorControlHint(stage: CursorControlGesture.Stage) {
        keyboardView?.spaceLabel = getString(
            if (stage == CursorControlGesture.Stage.CURSOR) R.string.cursor_control_hint_cursor else R.string.cursor_control_hint_selection,
        )
        handler.removeCallbacks(cursorHintEnd)
        handler.postDelayed(cursorHintEnd, CURSOR_HINT_MS)
    }

    /** Records where the editor draws the caret; the first report of a cursor-control stage starts steering. */
    override fun onUpdateCursorAnchorInfo(info: CursorAnchorInfo) {
        super.onUpdateCursorAnchorInfo(info)
        val view = keyboardView ?: return
        if (!view.cursorControlActive || info.insertionMarkerHorizontal.isNaN()) return
        val caret = if (info.selectionStart == cursorControlAnchor) info.selectionEnd else info.selectionStart
        val observation = VisualCaretServo.Observation(
            info.insertionMarkerHorizontal, info.insertionMarkerTop, info.insertionMarkerBottom, cursorControlAnchor - caret,
        )
        if (!cursorControlTargetActive) {
            caretServo.observations.clear()
            caretServo.pendingOffset = null
            caretServoShift = observation.x - (view.downX + cursorControlLatestCharacters * view.cursorColumnPx)
            cursorControlTargetActive = true
        }
        caretServo.observations[observation.offset] = observation
        caretServo.current = observation
        if (caretServo.pendingOffset == observation.offset) caretServo.pendingOffset = null
        steerCaret()
    }

    /**
     * Moves the caret towards the crosshair's [CursorControlGesture.TargetPoint]: to the reported
     * offset on the caret's row drawn nearest to it, else one character on; false without reports.
     */
    fun steerCaret(): Boolean {
        val view = keyboardView ?: return false
        val current = caretServo.current
        if (!cursorControlTargetActive || current == null) return false
        if (caretServo.pendingOffset != null) return true
        val aim = (view.cursorControlTarget?.x ?: view.downX) + caretServoShift
        val row = caretServo.observations.values.filter { Math.abs(it.top - current.top) <= caretServo.rowTolerancePx }
        var offset = row.minBy { Math.abs(it.x - aim) }.offset
        if (offset == current.offset) {
            if (Math.abs(aim - current.x) <= view.cursorColumnPx / 2) return true
            offset += if (aim > current.x) -1 else 1
        }
        caretServo.pendingOffset = offset
        moveCursorControlTo(cursorControlAnchor - offset)
        return true
    }

    /** Puts the cursor, or in the SELECTION stage the selection's moving end, at [position]. */
    fun moveCursorControlTo(position: Int) {
        val ic = currentInputConnection ?: return
        val length = ic.getExtractedText(ExtractedTextRequest(), 0)?.text?.length ?: return
        cursorControlPosition = position.coerceIn(0, length)
        val selecting = keyboardView?.cursorControlStage == CursorControlGesture.Stage.SELECTION
        ic.setSelection(if (selecting) cursorControlAnchor else cursorControlPosition, cursorControlPosition)
    }

    /** Autofill's inline suggestions, at most three ([InlineSuggestionsRequests]), each the bar's height. */
    override fun onCreateInlineSuggestionsRequest(uiExtras: Bundle): InlineSuggestionsRequest {
        val height = dp(INLINE_HEIGHT_DP)
        val spec = InlineSuggestionsRequests.newPresentationSpecBuilder(Size(0, height), Size(resources.displayMetrics.widthPixels, height)).build()
        return InlineSuggestionsRequests.limitSuggestionCount(InlineSuggestionsRequests.newRequestBuilder(listOf(spec))).build()
    }

    override fun onInlineSuggestionsResponse(response: InlineSuggestionsResponse): Boolean {
        handler.post(AdaptKeyServiceInlineTask(++inlineGeneration, this, response.inlineSuggestions, 2))
        return true
    }

    // The inline suggestions of generation inlineGeneration still to be inflated.
    var inlineGeneration = 0
    var inlinePending = 0

    /** A glide word that waits until the composing word before it is committed ([AdaptKeyServiceTask] id 6). */
    var glidePending: GlidePendingCommit? = null
    var glideAlternatives: List<String> = emptyList()

    /** After a glide or an offered split: the text the commit left before the cursor, and the words a chip tap puts in its place. */
    var replaceableCommit: Pair<String, List<String>>? = null

    /** Places in the composing word of letters tapped on the space bar's edge, where a space may have been meant. */
    val spaceAmbiguous = HashSet<Int>()

    /** The other language the last words were detected in, whose dictionary the words are looked up in. */
    var dictChoice: DictChoice? = null
    var foreignStreak = 0

    // The text after the last commit, for language detection of generation detectionGeneration.
    @Volatile
    var detectionText = ""
    @Volatile
    var detectionGeneration = 0

    /** The shipped character n-gram profiles ([AdaptKeyServiceLoader] else-kind). */
    @Suppress("UNCHECKED_CAST")
    val ngramProfiles by lazy { AdaptKeyServiceLoader(-1, this).invoke() as Map<Language, CharNgramProfile> }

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

    /** The learned touch offsets ([AdaptKeyServiceLoader] kind 1); the keyboard view picks keys by them. */
    val offsetModel by lazy { AdaptKeyServiceLoader(1, this).invoke() as OffsetModel }
    val saveOffsetModelTask = AdaptKeyServiceTask(3, this)

    /** Another writer of the stored model (the calibration screen's seed) is taken up, so the next save keeps it. */
    private val offsetModelListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> offsetModel.restore(loadOffsetModel(this).stats) }

    /** The last letter tap the model recorded, and the one a backspace right after it put in question. */
    var lastRecordedTap: RawCorrectionUndo? = null
    var rawCorrectionUndo: RawCorrectionUndo? = null

    /** The composing word's raw taps, one per letter while they match it. */
    val tapPoints = ArrayList<TapPoint>()

    /** The settings as [SettingsStore] reads them ([AdaptKeyServiceLoader] kind 0); [AdaptKeyPreferenceListener] kind 0 reloads them. */
    lateinit var settings: AdaptSettings

    val handler = Handler(Looper.getMainLooper())

    /** The worker: loads the stores, computes the suggestions and releases, one job after the other. */
    val worker: ExecutorService = Executors.newSingleThreadExecutor()

    var stores: Map<Language, SqliteDictionaryStore> = emptyMap()
    var engines: Map<Language, LanguageEngine> = emptyMap()
    var activeLanguage = Language.ENGLISH

    private val settingsListener = AdaptKeyPreferenceListener(this, 0)
    private val stateListener = AdaptKeyPreferenceListener(this, 1)
    private val installedLanguagesListener = AdaptKeyPreferenceListener(this, 2)

    var suggestionBar: SuggestionBarView? = null
    var keyboardView: AdaptKeyboardView? = null
    var inlineSuggestionsBar: InlineSuggestionsBarView? = null
    var extraRow: ExtraRowView? = null
    var emojiPanel: EmojiPanelView? = null

    // The emoji data, loaded on first use; the field's login kind; the extra row's modes; the clipboard chip's text.
    val emojiDataset by lazy { AdaptKeyServiceLoader(2, this).invoke() as EmojiDataset }
    val emojiKeywords by lazy { AdaptKeyServiceLoader(3, this).invoke() as EmojiKeywordIndex }
    var loginKind = LoginFieldKind.NONE
    var credentialMode = false
    var urlMode = false
    var clipText: String? = null
    var clipMasked = false
    var dismissedClip: String? = null

    /** The contacts' display names, read on the worker once per input. */
    @Volatile
    var contactNames: List<String>? = null
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener { AdaptKeyServiceTask(5, this).run() }

    // What the editor takes, from its EditorInfo.
    var editorKind = EditorKind.TEXT
    var password = false
    var noSuggestions = false
    var enterAction = EditorInfo.IME_ACTION_NONE
    var capsMode = CapsMode.SENTENCES
    var surface = InputSurface.LETTERS
    var symbolPage = 1

    // The word being typed, the cursor's place in it, and its start in the editor when the editor told it.
    val composing = StringBuilder()
    var composingOffset = 0
    var composingStart = -1
    var explicitFirstUpper = false
    var shifted = false
    var capsLocked = false
    var lastShiftTapMs = 0L
    var shiftGraceOpen = false

    /** The last commit ended in a space the keyboard typed, which punctuation takes the place of. */
    var autoSpace = false

    /** After an autocorrection: the text it left before the cursor and the text a backspace puts back. */
    var correctionUndo: Pair<String, String>? = null

    /** A typed word whose correction was undone; it is not corrected again. */
    var rejectedCorrection: String? = null
    var lastLearn: LearnRecord? = null
    var blacklistRequest: BlacklistConfirmationRequest? = null
    val burstGuard = CallbackBurstGuard()

    // The suggestion computation of generation suggestionGeneration, and the bar's list in score order.
    @Volatile
    var suggestionGeneration = 0
    var computedSuggestions: List<Suggestion>? = null
    var computedCorrection: Correction? = null
    var sortedSuggestions: List<Suggestion> = emptyList()

    /** Tier 3: the orchestrator with the attached provider ([AdaptKeyServiceTier3Switch]), and the providers opened and not yet closed. */
    var tier3 = AdaptKeyServiceSupplier(0).invoke() as Tier3Orchestrator
    val tier3Providers = ArrayList<OnnxTier3Provider>()

    val resortRunnable = AdaptKeyServiceTask(1, this)
    private val undoWindowEnd = AdaptKeyServiceTask(7, this)
    private val shiftGraceEnd = AdaptKeyServiceTask(8, this)

    override fun onCreate() {
        super.onCreate()
        reloadSettings()
        offerCalibration()
        activeLanguage = storedLanguage() ?: Language.ENGLISH
        getSharedPreferences(OFFSET_MODEL_PREFERENCES, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(offsetModelListener)
        SettingsStore.prefs(this).registerOnSharedPreferenceChangeListener(settingsListener)
        getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(stateListener)
        getSharedPreferences(INSTALLED_LANGUAGES_PREFERENCES, MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(installedLanguagesListener)
        worker.execute(AdaptKeyServiceTask(0, this))
        openTier3Provider(this)
        getSystemService(ClipboardManager::class.java)!!.addPrimaryClipChangedListener(clipListener)
    }

    override fun onCreateInputView(): View {
        val listener = AdaptKeyServiceListeners(17, this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(BACKGROUND_COLOR)
        }
        inlineSuggestionsBar = InlineSuggestionsBarView(this).also {
            it.visibility = View.GONE
            root.addView(it)
        }
        suggestionBar = SuggestionBarView(this).also {
            it.onItemClickListener = listener
            it.onBlacklistListener = listener
            it.onForgetLearnedListener = listener
            it.onForbidLearnedListener = listener
            it.onBlacklistConfirmRejectedListener = listener
            it.onSwipeDownListener = listener
            it.isLearned = { word -> engines[activeLanguage]?.store?.learnedFrequencyOf(word) != null }
            it.applyConfig(settings.suggestionConfig)
            root.addView(it)
        }
        extraRow = ExtraRowView(this).also {
            it.visibility = View.GONE
            it.onEmojiClickListener = listener
            it.onSettingsClickListener = listener
            it.onCredentialModeClickListener = listener
            it.onTouchZoneToggleClickListener = listener
            it.onUrlModeToggleClickListener = listener
            it.onGlideToggleClickListener = listener
            it.onSwipeDownListener = listener
            root.addView(it)
        }
        keyboardView = AdaptKeyboardView(this).also {
            it.onKeyListener = listener
            it.offsetModel = offsetModel
            it.onLongPressListener = listener
            it.onLongPressPopupListener = listener
            it.onSwipeListener = listener
            it.onBackspaceRepeatListener = listener
            it.onBackspaceRepeatEndListener = listener
            it.onCursorControlListener = cursorControlListener
            it.onGlideListener = GlideListener(this)
            root.addView(it)
        }
        emojiPanel = EmojiPanelView(this).also {
            it.visibility = View.GONE
            it.onEmojiSelectedListener = listener
            it.onSearchListener = listener
            it.queryHandler = listener::invoke
            it.backKey.setOnClickListener { leaveEmojiPanel() }
            root.addView(it, root.childCount - 1)
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, listener)
        showPage()
        return root
    }

    override fun onStartInput(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        val type = attribute.inputType
        val inputClass = type and InputType.TYPE_MASK_CLASS
        val variation = type and InputType.TYPE_MASK_VARIATION
        val text = inputClass == InputType.TYPE_CLASS_TEXT
        loginKind = LoginFieldDetector.classify(attribute)
        editorKind = when {
            inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_DATETIME -> EditorKind.NUMBER
            inputClass == InputType.TYPE_CLASS_PHONE -> EditorKind.PHONE
            text && variation == InputType.TYPE_TEXT_VARIATION_URI -> EditorKind.URL
            text && loginKind == LoginFieldKind.EMAIL -> EditorKind.EMAIL
            else -> EditorKind.TEXT
        }
        password = loginKind == LoginFieldKind.PASSWORD
        noSuggestions = type and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS != 0
        val action = attribute.imeOptions and EditorInfo.IME_MASK_ACTION
        enterAction = if (attribute.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0 ||
            action == EditorInfo.IME_ACTION_UNSPECIFIED) EditorInfo.IME_ACTION_NONE else action
        capsMode = when {
            attribute.initialCapsMode and InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS != 0 -> CapsMode.CHARACTERS
            attribute.initialCapsMode and InputType.TYPE_TEXT_FLAG_CAP_WORDS != 0 -> CapsMode.WORDS
            editorKind != EditorKind.TEXT || password || !settings.autoCapitalisationEnabled -> CapsMode.NONE
            else -> CapsMode.SENTENCES
        }
        resetComposing()
        surface = InputSurface.LETTERS
        symbolPage = 1
        shifted = false
        capsLocked = false
        autoSpace = false
        correctionUndo = null
        rejectedCorrection = null
        lastLearn = null
        blacklistRequest = null
        startPanels()
    }

    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        if (!worker.isShutdown) worker.execute(AdaptKeyServiceTask(4, this))
        showPage()
        refreshSuggestions()
    }

    override fun onUpdateSelection(
        oldSelStart: Int,
        oldSelEnd: Int,
        newSelStart: Int,
        newSelEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int,
    ) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        if (!allowCallback()) return
        val ic = currentInputConnection ?: return
        // An update the editor has already moved past is stale; the newer one follows.
        if (cursor(ic).let { it != null && it != newSelStart }) return
        if (composing.isNotEmpty()) {
            when {
                newSelStart != newSelEnd -> Unit
                candidatesStart >= 0 && newSelStart in candidatesStart..candidatesEnd -> {
                    if (candidatesEnd - candidatesStart == composing.length) {
                        composingStart = candidatesStart
                        composingOffset = newSelStart - candidatesStart
                    }
                    return
                }
                // The editor dropped the span: re-mark the word if it still stands before the cursor.
                candidatesStart < 0 -> {
                    when (val decision = ComposingSpanReMark.decide(composing, ic.getTextBeforeCursor(composing.length, 0), newSelStart)) {
                        is ComposingSpanReMark.Decision.ReMark -> {
                            ic.setComposingRegion(decision.start, decision.end)
                            composingStart = decision.start
                        }
                        is ComposingSpanReMark.Decision.Unverifiable -> {
                            resetComposing()
                            refreshSuggestions()
                        }
                        else -> Unit
                    }
                    return
                }
            }
            // The cursor left the word: it stays as it is.
            ic.finishComposingText()
            resetComposing()
        }
        if (newSelStart == newSelEnd) {
            // A cursor placed inside a word takes the word up again.
            val reclaimed = reclaimWord(ic.getTextBeforeCursor(CONTEXT_CHARS, 0) ?: "", ic.getTextAfterCursor(CONTEXT_CHARS, 0) ?: "")
            if (reclaimed.before.isNotEmpty() && reclaimed.after.isNotEmpty()) takeUpWord(ic, reclaimed, newSelStart)
        }
        refreshSuggestions()
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        extraRow?.visibility = View.GONE
        super.onFinishInputView(finishingInput)
    }

    override fun onFinishInput() {
        storeCredential()
        val ic = currentInputConnection
        if (ic != null && composing.isNotEmpty()) {
            val (previous, prior) = previousWords(textBeforeWord(ic))
            ic.finishComposingText()
            lastLearn = learn(composing.toString(), previous, prior)
        }
        resetComposing()
        super.onFinishInput()
    }

    override fun onDestroy() {
        SettingsStore.prefs(this).unregisterOnSharedPreferenceChangeListener(settingsListener)
        getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(stateListener)
        getSharedPreferences(INSTALLED_LANGUAGES_PREFERENCES, MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(installedLanguagesListener)
        getSharedPreferences(OFFSET_MODEL_PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(offsetModelListener)
        getSystemService(ClipboardManager::class.java)!!.removePrimaryClipChangedListener(clipListener)
        handler.removeCallbacksAndMessages(null)
        worker.execute(AdaptKeyServiceTask(-1, this))
        worker.shutdown()
        super.onDestroy()
    }

    /** Reads the settings and hands the diagnostics switch and the engines their part. */
    fun reloadSettings() {
        settings = AdaptKeyServiceLoader(0, this).invoke() as AdaptSettings
        DiagnosticLog.enabled = settings.diagEnabled
        if (stores.isNotEmpty()) engines = LanguageEngine.forStores(this, stores, settings)
    }

    fun storedLanguage(): Language? {
        val name = getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).getString("active_language", null)
        return Language.entries.find { it.name == name }
    }

    /** Steps through the loaded languages; the state preference's listener switches to it. */
    fun cycleLanguage(forward: Boolean) {
        val languages = engines.keys.toList()
        if (languages.size < 2) return
        val next = languages[(languages.indexOf(activeLanguage) + if (forward) 1 else languages.size - 1) % languages.size]
        getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).edit().putString("active_language", next.name).apply()
    }

    fun switchLanguage(language: Language) {
        if (language == activeLanguage) return
        currentInputConnection?.let { if (composing.isNotEmpty()) commitWord(it, false, "") }
        activeLanguage = language
        reloadSettings()
        showPage()
        refreshSuggestions()
    }

    /** Shows the page of [surface] for the active language and the editor, with the settings applied. */
    fun showPage() {
        val view = keyboardView ?: return
        view.applySettings(settings)
        suggestionBar?.applyConfig(settings.suggestionConfig)
        val numberPage = editorKind == EditorKind.NUMBER || editorKind == EditorKind.PHONE
        val page = KeyboardLayout.page(
            LayoutRegistry.kindFor(activeLanguage), surface, symbolPage, settings, if (urlMode) EditorKind.URL else editorKind, resources.configuration.locales[0],
        )
        view.setRows(page.rows, surface != InputSurface.SYMBOLS && !numberPage && settings.numberRowEnabled)
        view.spaceLabel = activeLanguage.endonym
        view.visibility = if (surface == InputSurface.EMOJI && emojiPanel?.searchActive != true) View.GONE else View.VISIBLE
        emojiPanel?.visibility = if (surface == InputSurface.EMOJI) View.VISIBLE else View.GONE
        if (surface == InputSurface.EMOJI) emojiPanel?.setDataset(emojiDataset)
        updateShiftView()
    }

    fun updateShiftView() {
        keyboardView?.let {
            it.shifted = shifted
            it.capsLocked = capsLocked
            it.invalidate()
        }
    }

    private fun casing(): CasingRules =
        engines[activeLanguage]?.casing ?: CasingRulesRegistry.RULES[activeLanguage] ?: DefaultCasingRules.INSTANCE

    private fun suggestionsShown() =
        !password && !noSuggestions && editorKind != EditorKind.NUMBER && editorKind != EditorKind.PHONE

    private fun autocorrectActive() = settings.autocorrectEnabled && suggestionsShown() && editorKind == EditorKind.TEXT

    fun resetComposing() {
        composing.setLength(0)
        composingOffset = 0
        composingStart = -1
        explicitFirstUpper = false
        shiftGraceOpen = false
        tapPoints.clear()
        spaceAmbiguous.clear()
    }

    /** A key of the letters keyboard. */
    fun onKeyPress(key: Key) {
        val ic = currentInputConnection ?: return
        replaceableCommit = null
        if (key.code != KeyCode.DELETE) {
            correctionUndo = null
            lastLearn = null
        }
        if (key.code != KeyCode.SHIFT) lastShiftTapMs = 0L
        blacklistRequest = null
        when (key.code) {
            KeyCode.CHAR -> typeChar(ic, key.char ?: return)
            KeyCode.TEXT -> typeText(ic, key)
            KeyCode.SHIFT -> tapShift()
            KeyCode.DELETE -> delete(ic)
            KeyCode.SPACE -> {
                if (composing.isNotEmpty()) commitWord(ic, true, " ") else ic.commitText(" ", 1)
                refreshSuggestions()
            }
            KeyCode.ENTER -> {
                if (composing.isNotEmpty()) commitWord(ic, true, "")
                if (enterAction != EditorInfo.IME_ACTION_NONE) ic.performEditorAction(enterAction) else ic.commitText("\n", 1)
                autoSpace = false
                refreshSuggestions()
            }
            KeyCode.SYMBOL -> {
                if (surface == InputSurface.SYMBOLS) symbolPage = if (symbolPage == 1) 2 else 1
                else { surface = InputSurface.SYMBOLS; symbolPage = 1 }
                showPage()
            }
            KeyCode.LETTERS -> {
                surface = InputSurface.LETTERS
                showPage()
            }
            KeyCode.EMOJI -> {
                if (composing.isNotEmpty()) commitWord(ic, false, "")
                surface = InputSurface.EMOJI
                showPage()
                refreshSuggestions()
            }
            KeyCode.NUMERIC -> Unit
        }
    }

    /** Letters (and an apostrophe inside a word) go into the word, cased by shift; anything else ends it. */
    fun typeChar(ic: InputConnection, c: Char) {
        if (AlternativeScript.extendsWord(c.toString(), activeLanguage == Language.GREEK || CharNgrams.greekFraction(composing.toString()) > 0.5) ||
            c == '\'' && composing.isNotEmpty()) {
            val upper = shifted || capsLocked
            val text = if (upper) casing().uppercaseAll(c.toString()) else c.toString()
            val first = composing.isEmpty()
            if (first) explicitFirstUpper = upper
            composing.insert(composingOffset, text)
            composingOffset += text.length
            if (shifted && !capsLocked) {
                shifted = false
                updateShiftView()
            }
            showComposing(ic)
            if (first) {
                shiftGraceOpen = true
                handler.removeCallbacks(shiftGraceEnd)
                handler.postDelayed(shiftGraceEnd, settings.shiftGraceMs)
            }
            autoSpace = false
        } else if (composing.isNotEmpty()) {
            commitWord(ic, c in SENTENCE_PUNCTUATION, c.toString())
            autoSpace = false
        } else if (c in SENTENCE_PUNCTUATION && autoSpace && ic.getTextBeforeCursor(1, 0) == " ") {
            // Punctuation attaches to the word: "house ." becomes "house. ".
            ic.deleteSurroundingText(1, 0)
            ic.commitText("$c ", 1)
        } else {
            ic.commitText(c.toString(), 1)
            autoSpace = false
        }
        refreshSuggestions()
    }

    private fun typeText(ic: InputConnection, key: Key) {
        if (composing.isNotEmpty()) commitWord(ic, false, "")
        if (key == KeyboardLayout.SIGN_KEY) {
            val flip = SignFlip.flip(ic.getTextBeforeCursor(CONTEXT_CHARS, 0) ?: "")
            ic.deleteSurroundingText(flip.deleteLength, 0)
            ic.commitText(flip.insertText, 1)
        } else {
            ic.commitText(key.label, 1)
        }
        autoSpace = false
        refreshSuggestions()
    }

    /**
     * Shift is one-shot; a second tap within doubleTapDelayMs locks caps and the next tap frees
     * them; a tap within shiftGraceMs after a word's first letter capitalises that letter.
     */
    private fun tapShift() {
        val now = SystemClock.uptimeMillis()
        val ic = currentInputConnection
        when {
            shiftGraceOpen && composing.length == 1 && ic != null -> {
                composing.replace(0, 1, casing().uppercaseAll(composing.substring(0, 1)))
                explicitFirstUpper = true
                shiftGraceOpen = false
                showComposing(ic)
                refreshSuggestions()
                return
            }
            capsLocked -> {
                capsLocked = false
                shifted = false
            }
            shifted && now - lastShiftTapMs <= settings.doubleTapDelayMs -> {
                capsLocked = true
                if (settings.capsLockHapticsEnabled) keyboardView?.fireHaptic(HapticTier.MODE_SWITCH, "playCapsLockHaptic")
            }
            else -> shifted = !shifted
        }
        lastShiftTapMs = now
        updateShiftView()
    }

    /**
     * Removes the word's letter before the cursor, else undoes an autocorrection right after it,
     * else the selection, else the character before the cursor (taking back what the last commit
     * learned and taking up the word that then ends at the cursor).
     */
    private fun delete(ic: InputConnection) {
        val undo = correctionUndo
        correctionUndo = null
        autoSpace = false
        if (composing.isNotEmpty() && composingOffset > 0) {
            val from = composing.offsetByCodePoints(composingOffset, -1)
            composing.delete(from, composingOffset)
            composingOffset = from
            if (composing.isEmpty()) {
                ic.commitText("", 1)
                resetComposing()
            } else {
                showComposing(ic)
            }
        } else if (undo != null && settings.doubleTapBackspaceUndoEnabled &&
            ic.getTextBeforeCursor(undo.first.length, 0)?.toString() == undo.first
        ) {
            ic.deleteSurroundingText(undo.first.length, 0)
            ic.commitText(undo.second, 1)
            rejectedCorrection = undo.second.lowercase()
            unlearn(lastLearn)
            takeUpWordBeforeCursor(ic)
        } else {
            if (composing.isNotEmpty()) {
                ic.finishComposingText()
                resetComposing()
            }
            if (!ic.getSelectedText(0).isNullOrEmpty()) {
                ic.commitText("", 1)
            } else {
                unlearn(lastLearn)
                ic.deleteSurroundingTextInCodePoints(1, 0)
                takeUpWordBeforeCursor(ic)
            }
        }
        lastLearn = null
        refreshSuggestions()
    }

    private fun takeUpWordBeforeCursor(ic: InputConnection) {
        val reclaimed = reclaimWord(ic.getTextBeforeCursor(CONTEXT_CHARS, 0) ?: "", ic.getTextAfterCursor(CONTEXT_CHARS, 0) ?: "")
        val cursor = cursor(ic) ?: return
        if (reclaimed.before.isNotEmpty()) takeUpWord(ic, reclaimed, cursor)
    }

    /** The cursor's position in the editor's text, when the editor tells it. */
    private fun cursor(ic: InputConnection): Int? =
        ic.getExtractedText(ExtractedTextRequest(), 0)?.let { it.startOffset + it.selectionStart }

    /** Makes the word around [cursor] the composing word again. */
    private fun takeUpWord(ic: InputConnection, word: WordExtent.Reclaim, cursor: Int) {
        composingStart = cursor - word.before.length
        ic.setComposingRegion(composingStart, cursor + word.after.length)
        composing.setLength(0)
        composing.append(word.before).append(word.after)
        composingOffset = word.before.length
        explicitFirstUpper = composing[0].isUpperCase()
    }

    private fun showComposing(ic: InputConnection) {
        ic.setComposingText(composing, 1)
        if (composingOffset < composing.length && composingStart >= 0) {
            ic.setSelection(composingStart + composingOffset, composingStart + composingOffset)
        }
    }

    /** The text before the composing word. */
    fun textBeforeWord(ic: InputConnection): String =
        (ic.getTextBeforeCursor(CONTEXT_CHARS + composingOffset, 0) ?: "").toString().dropLast(composingOffset)

    /**
     * Commits the composing word (or [chosen], a tapped suggestion) followed by [separator]:
     * replaced by its high-confidence correction when [autocorrect] applies, cased by the
     * capitalisation engine, and learned.
     */
    fun commitWord(ic: InputConnection, autocorrect: Boolean, separator: String, chosen: String? = null) {
        if (chosen == null && autocorrect) mergeCutOffLetter(ic)
        val typed = composing.toString()
        val before = textBeforeWord(ic)
        val (previous, prior) = previousWords(before)
        val split = if (chosen == null && autocorrect) splitToken(typed, previous) else null
        var word = chosen ?: split?.takeIf { settings.autoSplitMode == AutoSplitMode.AUTO } ?: typed
        var correction: Correction? = null
        if (split == null && chosen == null && autocorrect && autocorrectActive() && dictChoiceFor(typed)?.suppressAutocorrect != true &&
            typed.lowercase() != rejectedCorrection) {
            correction = engines[activeLanguage]?.suggestions?.correctionFor(typed, previous)?.takeIf { it.highConfidence }
            correction?.let { word = it.word }
        }
        val text = capitalise(word, before, previous) + separator
        ic.commitText(text, 1)
        if (correction != null) {
            correctionUndo = text to capitalise(typed, before, previous)
            handler.removeCallbacks(undoWindowEnd)
            handler.postDelayed(undoWindowEnd, UNDO_WINDOW_MS)
            keyboardView?.let {
                it.playAcceptSound()
                if (settings.keyHapticsEnabled) it.fireHaptic(HapticTier.CORRECTION, "playCorrectionHaptic")
            }
        }
        rejectedCorrection = null
        resetComposing()
        lastLearn = learn(word, previous, prior)
        autoSpace = separator == " "
        if (split != null && word == typed && separator == " ") replaceableCommit = text to listOf(split)
        detectLanguage(before + text)
    }

    /**
     * A word cut off its first letter by a surplus space ("h ouse"): with auto-merge on, the letter
     * and its space join the composing word again when [LanguageEngine.merge] finds the whole word.
     */
    private fun mergeCutOffLetter(ic: InputConnection) {
        val engine = engines[activeLanguage] ?: return
        val before = textBeforeWord(ic)
        val letter = CUT_OFF_LETTER.find(before)?.value?.first() ?: return
        if (!settings.autoMergeEnabled ||
            engine.merge(previousWords(before.dropLast(2)).first, letter, composing.toString(), settings.autoMergeAggressiveness) == null
        ) return
        ic.deleteSurroundingText(2, 0)
        composing.insert(0, letter.lowercaseChar())
    }

    /** The two words [typed] splits into (autoSplitMode; the space-edge taps give the places), or null. */
    private fun splitToken(typed: String, previous: String?): String? {
        val cancelled = AdaptKeyServiceCancellationCheck(suggestionGeneration, this, 1)
        val split = engines[activeLanguage]?.split(typed, spaceAmbiguous, previous, settings.autoSplitMode) { cancelled.invoke() == true }
        return split?.let { "${it.resolvedLeft} ${it.resolvedRight}" }
    }

    /** Puts [word], a chip of [replaceableCommit], in place of the commit it offers alternatives to. */
    fun replaceCommit(ic: InputConnection, word: String): Boolean {
        val (committed, words) = replaceableCommit ?: return false
        if (word !in words || composing.isNotEmpty() || ic.getTextBeforeCursor(committed.length, 0)?.toString() != committed) return false
        ic.deleteSurroundingText(committed.length, 0)
        unlearn(lastLearn)
        replaceableCommit = null
        commitWord(ic, false, " ", word)
        refreshSuggestions()
        return true
    }

    /**
     * Where [word] is looked up: in another loaded language, without autocorrection, when only that
     * language's dictionary knows it, else as language detection chose ([dictChoice]).
     */
    fun dictChoiceFor(word: String): DictChoice? {
        val lower = word.lowercase()
        if (lower.isEmpty() || engines.size < 2 || engines[activeLanguage]?.suggestions?.isKnownWord(lower) != false) return dictChoice
        return engines.values.find { it.language != activeLanguage && it.suggestions.isKnownWord(lower) }?.let { DictChoice(it.language, true) } ?: dictChoice
    }

    /** Runs language detection ([AdaptKeyServiceTask] id 9) on [text] when another language is loaded. */
    private fun detectLanguage(text: String) {
        if (engines.size < 2 || settings.sustainedLanguageSwitchThreshold == 0 || worker.isShutdown) return
        detectionText = text
        detectionGeneration++
        worker.execute(AdaptKeyServiceTask(9, this))
    }

    /**
     * Offers, while composing, the split of the word ([ComposingPreview], highlighted when space
     * applies it) and its restored diacritics in front of the bar's words; computed on the worker
     * as deferred work of [generation].
     */
    private fun previewRepairs(generation: Int, word: String, previous: String?) {
        val engine = engines[activeLanguage] ?: return
        val mode = settings.autoSplitMode
        val indices = HashSet(spaceAmbiguous)
        val cancelled = AdaptKeyServiceCancellationCheck(generation, this, 1)
        worker.execute {
            val preview = ComposingPreview(engine.split(word, indices, previous, mode) { cancelled.invoke() == true }, mode == AutoSplitMode.AUTO)
            val restored = engine.suggestions.diacriticRestoration(word, previous)
            val offered = listOfNotNull(preview.split?.let { "${it.resolvedLeft} ${it.resolvedRight}" }, restored)
            if (offered.isEmpty()) return@execute
            handler.post {
                if (cancelled.invoke() == true || blacklistRequest != null) return@post
                sortedSuggestions = offered.map { Suggestion(it, 0.0, false) } + sortedSuggestions.filter { it.word !in offered }
                suggestionBar?.show(sortedSuggestions, if (preview.highlighted && preview.split != null) offered[0] else computedCorrection?.word)
            }
        }
    }

    /** [word] as the capitalisation engine writes it after [before]; unchanged without caps mode or engine. */
    private fun capitalise(word: String, before: String, previous: String?): String {
        val engine = engines[activeLanguage]
        if (engine == null || capsMode == CapsMode.NONE) return word
        val hyphen = HYPHEN_SEGMENT.find(before)
        val context = CapitalisationContext(
            capsMode,
            explicitFirstUpper,
            afterHyphen = hyphen != null,
            previousHyphenSegment = hyphen?.groupValues?.get(1),
            previousHyphenSegmentAtSentenceStart = hyphen != null && isSentenceStart(before.dropLast(hyphen.value.length)),
        )
        val sentenceStart = capsMode == CapsMode.SENTENCES && isSentenceStart(before)
        return engine.capitalisation.capitalise(word, context, sentenceStart, hyphen == null, previous)
    }

    /**
     * Whether a word after [before] starts a sentence: at the start of the text, after ". ", "! ",
     * "? " unless the period ends an abbreviation, and on a new line unless the line before ends
     * in a comma and commaNotSentenceStart is on.
     */
    fun isSentenceStart(before: String): Boolean {
        val text = before.trimEnd(' ')
        if (text.isEmpty()) return true
        val last = text.last()
        if (last == '\n') return !(settings.commaNotSentenceStart && text.dropLast(1).trimEnd(' ').endsWith(','))
        if (text.length == before.length || last !in ".!?") return false
        return !(last == '.' && text.substringAfterLast(' ').substringAfterLast('\n') in settings.abbreviations)
    }

    /** The word before the composing word and the one before that. */
    private fun previousWords(before: String): Pair<String?, String?> {
        val words = WORD.findAll(before.takeLast(CONTEXT_CHARS)).map { it.value }.toList()
        return words.lastOrNull() to words.getOrNull(words.size - 2)
    }

    /**
     * Learns a committed [word] with its context: nothing in password and no-suggestion fields
     * or for a blacklisted word; a word marked for the blacklist asks first; a word the bundled
     * dictionary lacks is learned, with the lemma it inflects, and promoted once it is frequent.
     */
    fun learn(word: String, previous: String?, prior: String?): LearnRecord {
        val store = engines[activeLanguage]?.store
        val outcome = when {
            store == null || word.isEmpty() || password || noSuggestions || store.isBlacklisted(word) -> LearnOutcome.SKIPPED
            blacklistConfirmation(store, word).outcome == BlacklistConfirmationOutcome.ASK -> LearnOutcome.PENDING
            else -> {
                store.learnContext(prior, previous, word)
                if (store.isBundledWord(word)) {
                    LearnOutcome.LEARNED
                } else {
                    val isNew = store.learnedFrequencyOf(word) == null
                    store.learn(word, null, null, 1L, null)
                    if (isNew) {
                        val provider = engines.getValue(activeLanguage).suggestions
                        LearnedLemmaLinking.findLemma(word) { SuggestionFunction(4, provider).invoke(it) == true }
                            ?.let { store.setLearnedLemma(word, it) }
                        lookUpFamily(this, store, word)
                    }
                    if (store.learnedFrequencyOf(word)!!.frequency >= PROMOTION_COUNT) LearnOutcome.PROMOTED else LearnOutcome.LEARNED
                }
            }
        }
        if (outcome == LearnOutcome.PENDING) {
            val request = BlacklistConfirmationRequest(word, BlacklistOrigin.ESCALATION, true)
            blacklistRequest = request
            suggestionBar?.askBlacklistConfirmation(request)
        }
        DiagnosticLog.record("learn: $outcome")
        return LearnRecord(word, previous, prior, outcome)
    }

    /** ASK while [word] carries a pending-blacklist mark younger than the expiry; an older mark is dropped. */
    private fun blacklistConfirmation(store: SqliteDictionaryStore, word: String): BlacklistConfirmationResult {
        val since = store.pendingBlacklistedSince(word)
            ?: return BlacklistConfirmationResult(BlacklistConfirmationOutcome.NONE, null)
        val now = AdaptKeyServiceSupplier(2).invoke() as Long
        if (now - since > settings.pendingBlacklistExpiryDays * DAY_MILLIS) {
            store.clearPendingBlacklist(word)
            return BlacklistConfirmationResult(BlacklistConfirmationOutcome.EXPIRED, null)
        }
        return BlacklistConfirmationResult(BlacklistConfirmationOutcome.ASK, BlacklistConfirmationRequest(word, BlacklistOrigin.ESCALATION, true))
    }

    /** Takes back what [record] learned. */
    private fun unlearn(record: LearnRecord?) {
        if (record == null || record.outcome == LearnOutcome.SKIPPED || record.outcome == LearnOutcome.PENDING) return
        val store = engines[activeLanguage]?.store ?: return
        store.unlearn(record.previousPreviousWord, record.previousWord, record.word)
        if (store.isBundledWord(record.word)) return
        if ((store.learnedFrequencyOf(record.word)?.frequency ?: 0L) <= 1L) store.deleteLearnedWord(record.word)
        else store.learn(record.word, null, null, -1L, null)
    }

    /**
     * Computes the bar's words for the composing word (the next-word predictions when there is
     * none) on the worker; [showComputedSuggestions] shows them if no newer computation started meanwhile.
     */
    fun refreshSuggestions() {
        val generation = synchronized(this) {
            computedSuggestions = null
            ++suggestionGeneration
        }
        handler.removeCallbacks(resortRunnable)
        replaceableCommit?.let {
            suggestionBar?.show(it.second.map { word -> Suggestion(word, 0.0, false) }, null)
            return
        }
        val choice = dictChoiceFor(composing.toString())
        val engine = engines[choice?.language ?: activeLanguage]
        val ic = currentInputConnection
        if (engine == null || ic == null || !suggestionsShown() || worker.isShutdown) {
            sortedSuggestions = emptyList()
            if (blacklistRequest == null) suggestionBar?.show(emptyList(), null)
            return
        }
        val word = composing.toString()
        val respell = respeller(engine, word)
        val before = textBeforeWord(ic)
        val (previous, prior) = previousWords(before)
        val correct = autocorrectActive() && word.isNotEmpty() && word.lowercase() != rejectedCorrection && choice?.suppressAutocorrect != true
        val limit = settings.suggestionConfig.maxSuggestions
        val cancelled = AdaptKeyServiceCancellationCheck(generation, this, 0)
        val orchestrator = tier3
        val sentence = before + word
        worker.execute {
            val provider = engine.suggestions
            val offered = offeredWords(word, before)
            val found = offered + when {
                word.isNotEmpty() -> (respell().take(limit).map { Suggestion(it.word, 0.0, false) } +
                    provider.suggestionsFor(word, previous, prior, true) { cancelled.invoke() == true }).distinctBy { it.word }
                previous != null -> provider.orderedContinuations(previous, prior)
                else -> emptyList()
            }.filterNot { s -> offered.any { it.word.equals(s.word, true) } }
            val correction = if (correct) provider.correctionFor(word, previous) else null
            val list = if (correction == null || found.any { it.word == correction.word }) found
            else (listOf(Suggestion(correction.word, 0.0, false)) + found).take(limit)
            synchronized(this) {
                if (cancelled.invoke() == true) return@execute
                computedSuggestions = list
                computedCorrection = correction
            }
            handler.post(AdaptKeyUiTask(this, list, 4))
            if (orchestrator.provider !== NoopTier3Provider.INSTANCE) {
                worker.execute(AdaptKeyServiceTier3Prediction(generation, this, orchestrator, word, previous.orEmpty(), sentence, list, settings.llmThreshold, limit, correction?.word.orEmpty(), list))
            }
        }
        if (word.isNotEmpty()) previewRepairs(generation, word, previous)
    }

    private fun allowCallback(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - burstGuard.windowStartMs > burstGuard.windowMs) {
            burstGuard.windowStartMs = now
            burstGuard.count = 0
        }
        return ++burstGuard.count <= burstGuard.limit
    }

    companion object {
        // AdaptKeyServiceCancellationCheck: cancellation probes of the background work of [generation].
        fun isSuggestionSuperseded(generation: Int, service: AdaptKeyService): Boolean = generation != service.suggestionGeneration
        fun isDeferredWorkSuperseded(generation: Int, service: AdaptKeyService): Boolean = generation != service.suggestionGeneration

        // AdaptKeyUiTask: UI-thread posts.
        fun installStores(service: AdaptKeyService, stores: LinkedHashMap<*, *>): Unit {
            val old = service.stores
            @Suppress("UNCHECKED_CAST")
            service.stores = stores as Map<Language, SqliteDictionaryStore>
            if (service.activeLanguage in service.stores) {
                service.engines = LanguageEngine.forStores(service, service.stores, service.settings)
            } else {
                service.activeLanguage = service.stores.keys.firstOrNull() ?: Language.ENGLISH
                // The fallback is stored, so the per-language settings (hints, abbreviations) follow it;
                // reloadSettings builds the engines with them.
                service.getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).edit().putString("active_language", service.activeLanguage.name).apply()
                service.reloadSettings()
            }
            // Jobs still running on the old stores finish first.
            if (old.isNotEmpty() && !service.worker.isShutdown) service.worker.execute { old.values.forEach { it.close() } }
            // The daily sweep that a start of input ran before the stores were there.
            if (!service.worker.isShutdown) service.worker.execute(AdaptKeyServiceTask(4, service))
            service.showPage()
            service.refreshSuggestions()
        }
        fun showComputedSuggestions(service: AdaptKeyService, suggestions: List<*>): Unit {
            synchronized(service) { if (suggestions !== service.computedSuggestions) return }
            val bar = service.suggestionBar ?: return
            // A pending blacklist question keeps the bar until it is answered or typing goes on.
            if (service.blacklistRequest != null) return
            @Suppress("UNCHECKED_CAST")
            val list = suggestions as List<Suggestion>
            service.sortedSuggestions = list
            val delay = service.settings.suggestionConfig.resortDelayMs
            if (delay > 0 && bar.suggestions.isNotEmpty()) {
                // Words already on show keep their order until the re-sort.
                val shown = bar.suggestions.map { it.word }
                bar.show(list.sortedBy { s -> shown.indexOf(s.word).let { if (it < 0) Int.MAX_VALUE else it } }, service.computedCorrection?.word)
                service.handler.postDelayed(service.resortRunnable, delay)
            } else {
                bar.show(list, service.computedCorrection?.word)
            }
        }
        fun showClipboardChip(service: AdaptKeyService, text: String): Unit {
            if (text == service.dismissedClip) return
            service.clipText = text
            val buttons = (0..2).map { AdaptKeyServiceClipChipListener(it, service) }
            val code = ClipboardExtraction.firstCode(text)?.let { clipLabel(it, service.clipMasked) }
            service.suggestionBar?.showClip(clipLabel(text, service.clipMasked), code, buttons)
        }

        // AdaptKeyServiceSupplier kind 0.
        fun createTier3Orchestrator(): Tier3Orchestrator = Tier3Orchestrator()

        // AdaptKeyServiceLoader: lazy loaders.
        fun createSettings(service: AdaptKeyService): AdaptSettings = SettingsStore.load(service)
        fun createOffsetModel(service: AdaptKeyService): OffsetModel = loadOffsetModel(service)
        fun createEmojiDataset(service: AdaptKeyService): EmojiDataset = EmojiDataset(service.readWordLists("emoji/emoji.tsv"))
        fun createEmojiKeywords(service: AdaptKeyService): EmojiKeywordIndex = EmojiKeywordIndex(service.readWordLists("emoji/keywords.tsv"))
        fun createNgramProfiles(service: AdaptKeyService): Map<Language, CharNgramProfile> = CharNgrams.parse(service.readAsset(NGRAM_PROFILES))

        // AdaptKeyServiceInlineViewCallback and AdaptKeyServiceInlineTask: inline autofill.
        fun onInlineContentViewReady(generation: Int, service: AdaptKeyService, bar: InlineSuggestionsBarView, view: InlineContentView?): Unit {
            if (generation != service.inlineGeneration) return
            if (view != null) bar.content.addView(view)
            if (--service.inlinePending == 0) service.handler.post(AdaptKeyServiceInlineTask(generation, service, bar, 0))
        }
        fun showInlineSuggestionsBar(generation: Int, service: AdaptKeyService, bar: InlineSuggestionsBarView): Unit {
            if (generation == service.inlineGeneration) bar.visibility = if (bar.hasSuggestions) View.VISIBLE else View.GONE
        }
        fun inflateInlineSuggestions(generation: Int, service: AdaptKeyService, suggestions: List<*>): Unit {
            val bar = service.inlineSuggestionsBar ?: return
            if (generation != service.inlineGeneration) return
            bar.content.removeAllViews()
            service.inlinePending = suggestions.size
            if (suggestions.isEmpty()) bar.visibility = View.GONE
            val size = Size(ViewGroup.LayoutParams.WRAP_CONTENT, service.dp(INLINE_HEIGHT_DP))
            for (suggestion in suggestions) {
                (suggestion as InlineSuggestion).inflate(service, size, service.mainExecutor, AdaptKeyServiceInlineViewCallback(generation, service, bar))
            }
        }

        // AdaptKeyServiceTier3Switch.
        fun attachTier3Provider(service: AdaptKeyService, provider: OnnxTier3Provider): Unit {
            service.tier3 = Tier3Orchestrator(provider)
        }
        fun detachTier3Provider(service: AdaptKeyService, provider: OnnxTier3Provider): Unit {
            service.tier3 = AdaptKeyServiceSupplier(0).invoke() as Tier3Orchestrator
        }

        /** Opens the model in filesDir/tier3-model on the worker, closing the providers opened before; [swapTier3Provider] attaches or detaches it. */
        fun openTier3Provider(service: AdaptKeyService) {
            if (service.worker.isShutdown) return
            val provider = OnnxTier3Provider(service)
            val old = ArrayList(service.tier3Providers)
            service.tier3Providers.clear()
            service.tier3Providers += provider
            service.worker.execute(AdaptKeyWorkerTask(old, service, provider, 0))
        }

        /** With a provider attached, learns the family of a newly learned [word] into [store] on the worker. */
        fun lookUpFamily(service: AdaptKeyService, store: SqliteDictionaryStore, word: String) {
            val provider = service.tier3.provider as? OnnxTier3Provider ?: return
            if (!service.worker.isShutdown) service.worker.execute { learnWordFamily(store, provider.family(Tier3FamilyRequest(word), store)) }
        }

        // AdaptKeyServiceListeners: the keyboard view, suggestion bar, extra row and emoji panel listeners.
        /** The emojis with a keyword starting with each word of [query]. */
        fun handleQuery(service: AdaptKeyService, query: String): List<String> {
            val words = query.lowercase().split(' ').filter { it.isNotEmpty() }
            if (words.isEmpty()) return emptyList()
            return service.emojiKeywords.termsByEmoji.filter { (_, terms) -> words.all { w -> terms.any { it.startsWith(w) } } }.keys.toList()
        }
        fun applyWindowInsets(service: AdaptKeyService, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val inset = BottomInsetPolicy.compute(navigationBar, service.readNavigationMode().mode, service.settings.bottomInsetMode)
            view.updatePadding(bottom = inset.totalPx)
            return insets
        }
        fun handleKeyPress(service: AdaptKeyService, key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double): Unit {
            service.learnTap(key, pressX, pressY, recordWeight)
            if (ambiguity.ambiguity == TapAmbiguity.SPACE_AMBIGUOUS && key.code == KeyCode.CHAR) service.spaceAmbiguous.add(service.composingOffset)
            service.onKeyPress(key)
        }
        /** A key typed into the emoji search: letters and space extend the query, backspace shortens it, enter ends the search. */
        fun handleEmojiSearchKeyPress(service: AdaptKeyService, key: Key, pressX: Float, pressY: Float, ambiguity: AmbiguityResult, recordWeight: Double): Unit {
            val panel = service.emojiPanel ?: return
            when (key.code) {
                KeyCode.CHAR -> panel.setQuery(panel.query + (key.char ?: return))
                KeyCode.SPACE -> panel.setQuery(panel.query + " ")
                KeyCode.DELETE -> panel.setQuery(panel.query.dropLast(1))
                KeyCode.ENTER -> panel.setSearchActive(false)
                else -> Unit
            }
        }
        fun handleLongPress(service: AdaptKeyService, key: Key): Unit {
            // A held shift locks caps; any other key without alternatives types as if tapped.
            if (key.code == KeyCode.SHIFT) {
                service.shifted = false
                service.capsLocked = true
                service.updateShiftView()
            } else {
                service.onKeyPress(key)
            }
        }
        fun handlePopupSelected(service: AdaptKeyService, key: Key, text: String): Unit {
            val ic = service.currentInputConnection ?: return
            if (text.length == 1) {
                service.typeChar(ic, text[0])
            } else {
                if (service.composing.isNotEmpty()) service.commitWord(ic, false, "")
                ic.commitText(text, 1)
                service.refreshSuggestions()
            }
        }
        fun handleSwipe(service: AdaptKeyService, action: GestureAction): Unit {
            val ic = service.currentInputConnection ?: return
            when (action) {
                GestureAction.NONE -> Unit
                GestureAction.DELETE_WORD -> {
                    if (service.composing.isNotEmpty()) ic.finishComposingText()
                    service.resetComposing()
                    val before = ic.getTextBeforeCursor(CONTEXT_CHARS, 0)?.toString() ?: return
                    ic.deleteSurroundingText(before.length - before.trimEnd().trimEnd { !it.isWhitespace() }.length, 0)
                    service.correctionUndo = null
                    service.lastLearn = null
                    service.refreshSuggestions()
                }
                GestureAction.DISMISS_KEYBOARD -> service.requestHideSelf(0)
                GestureAction.LANGUAGE_PREV, GestureAction.LANGUAGE_NEXT -> service.cycleLanguage(action == GestureAction.LANGUAGE_NEXT)
                GestureAction.OPEN_SYMBOL_LAYER -> {
                    service.surface = InputSurface.SYMBOLS
                    service.symbolPage = 1
                    service.showPage()
                }
                GestureAction.SWITCH_SURFACE_NEXT, GestureAction.SWITCH_SURFACE_PREV -> {
                    val page = PanelNavigation.swipePage(service.surface, action == GestureAction.SWITCH_SURFACE_NEXT, service.symbolPage)
                    service.surface = page.surface
                    service.symbolPage = page.symbolPage
                    service.showPage()
                }
                GestureAction.OPEN_SETTINGS_ROW -> service.showExtraRow()
            }
        }
        fun handleBackspaceRepeat(service: AdaptKeyService): Unit {
            service.currentInputConnection?.let { service.delete(it) }
        }
        // Each repeat has already deleted, taken up the word left at the cursor and refreshed the bar.
        fun handleBackspaceRepeatEnd(service: AdaptKeyService): Unit = Unit
        fun handleSuggestionClick(service: AdaptKeyService, index: Int, suggestion: Suggestion): Unit {
            val ic = service.currentInputConnection ?: return
            if (service.replaceCommit(ic, suggestion.word)) return
            service.correctionUndo = null
            if (suggestion.pinned && CredentialStore.list(service).any { it.value == suggestion.word }) {
                // A saved credential (pinned by offeredWords) goes in exactly as saved: no casing, separator or learning.
                // Pinned continuations of the typed prefix are committed as words.
                ic.commitText(suggestion.word, 1)
                service.resetComposing()
                service.refreshSuggestions()
                return
            }
            // A predicted word after punctuation gets its space first.
            val before = ic.getTextBeforeCursor(1, 0)
            if (service.composing.isEmpty() && !before.isNullOrEmpty() && !before[0].isWhitespace()) ic.commitText(" ", 1)
            service.commitWord(ic, false, " ", suggestion.word)
            service.keyboardView?.playAcceptSound()
            service.refreshSuggestions()
        }
        fun handleBlacklist(service: AdaptKeyService, word: String): Unit {
            val store = service.engines[service.activeLanguage]?.store ?: return
            val request = service.blacklistRequest?.takeIf { it.word == word }
            store.blacklist(word, BlacklistCategory.USER, request?.origin ?: BlacklistOrigin.GESTURE_G04, AdaptKeyServiceSupplier(2).invoke() as Long)
            if (request?.clearsPendingMark == true) store.clearPendingBlacklist(word)
            service.blacklistRequest = null
            service.refreshSuggestions()
        }
        fun handleForgetLearned(service: AdaptKeyService, word: String): Unit {
            service.engines[service.activeLanguage]?.store?.forget(word)
            service.refreshSuggestions()
        }
        fun handleForbidLearned(service: AdaptKeyService, word: String): Unit {
            val store = service.engines[service.activeLanguage]?.store ?: return
            store.forget(word)
            store.blacklist(word, BlacklistCategory.USER, BlacklistOrigin.W03_FORBID, AdaptKeyServiceSupplier(2).invoke() as Long)
            service.refreshSuggestions()
        }
        fun handleBlacklistConfirmRejected(service: AdaptKeyService, request: BlacklistConfirmationRequest): Unit {
            service.engines[service.activeLanguage]?.store?.clearPendingBlacklist(request.word)
            service.blacklistRequest = null
            service.refreshSuggestions()
        }
        fun handleSwipeDown(service: AdaptKeyService): Unit {
            if (service.settings.swipeDownDismissEnabled) service.requestHideSelf(0)
        }
        fun handleEmojiClick(service: AdaptKeyService): Unit = service.onKeyPress(Key(label = "☺", code = KeyCode.EMOJI))
        fun handleSettingsClick(service: AdaptKeyService): Unit =
            service.startActivity(Intent(service, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        fun handleCredentialModeClick(service: AdaptKeyService): Unit {
            service.credentialMode = !service.credentialMode
            service.refreshSuggestions()
        }
        fun handleTouchZoneToggleClick(service: AdaptKeyService): Unit {
            service.keyboardView?.let {
                it.touchZonesShown = !it.touchZonesShown
                it.invalidate()
            }
        }
        fun handleUrlModeToggleClick(service: AdaptKeyService): Unit {
            service.urlMode = !service.urlMode
            service.showPage()
        }
        fun handleGlideToggleClick(service: AdaptKeyService): Unit =
            SettingsStore.prefs(service).edit().putBoolean("d516_glide_typing", !service.settings.glideTypingEnabled).apply()
        fun handleEmojiSelected(service: AdaptKeyService, emoji: String): Unit {
            service.currentInputConnection?.commitText(emoji, 1)
            service.refreshSuggestions()
        }
        /** While the emoji search is active the letters keyboard types into the query. */
        fun handleSearchActiveChanged(service: AdaptKeyService, active: Boolean): Unit {
            service.keyboardView?.onKeyListener = AdaptKeyServiceListeners(if (active) 0 else 17, service)
            service.showPage()
        }

        // AdaptKeyServiceCursorControlListener and GlideListener.
        fun handleCursorControlStart(service: AdaptKeyService, stage: CursorControlGesture.Stage): Unit {
            val ic = service.currentInputConnection ?: return
            if (service.composing.isNotEmpty()) ic.finishComposingText()
            service.resetComposing()
            val cursor = service.cursor(ic) ?: return
            service.cursorControlAnchor = cursor
            service.cursorControlPosition = cursor
            service.cursorControlOriginColumn = service.currentColumn(ic)
            service.cursorControlLatestCharacters = 0
            service.cursorControlLatestLines = 0
            service.cursorControlAppliedLines = 0
            service.cursorControlLastAppliedCharacters = Int.MIN_VALUE
            service.cursorControlLastAppliedLines = Int.MIN_VALUE
            service.cursorControlTargetActive = false
            ic.requestCursorUpdates(InputConnection.CURSOR_UPDATE_IMMEDIATE or InputConnection.CURSOR_UPDATE_MONITOR)
            service.showCursorControlHint(stage)
        }

        /**
         * Columns move the cursor by characters (or, where the editor reports its caret, to the
         * crosshair); lines move it to the line above or below, at the origin column plus [columns].
         */
        fun handleCursorControlMove(service: AdaptKeyService, columns: Int, lines: Int): Unit {
            val ic = service.currentInputConnection ?: return
            val moved = columns - service.cursorControlLatestCharacters
            service.cursorControlLatestCharacters = columns
            service.cursorControlLatestLines = lines
            if (columns == service.cursorControlLastAppliedCharacters && lines == service.cursorControlLastAppliedLines) return
            service.cursorControlLastAppliedCharacters = columns
            service.cursorControlLastAppliedLines = lines
            if (lines == service.cursorControlAppliedLines) {
                if (!service.steerCaret()) service.moveCursorControlTo(service.cursorControlPosition + moved)
                return
            }
            val text = ic.getExtractedText(ExtractedTextRequest(), 0)?.text ?: return
            var start = text.lastIndexOf('\n', service.cursorControlPosition - 1) + 1
            repeat(Math.abs(lines - service.cursorControlAppliedLines)) {
                start = if (lines < service.cursorControlAppliedLines) {
                    if (start == 0) 0 else text.lastIndexOf('\n', start - 2) + 1
                } else {
                    text.indexOf('\n', start).let { if (it < 0) start else it + 1 }
                }
            }
            val end = text.indexOf('\n', start).let { if (it < 0) text.length else it }
            service.cursorControlAppliedLines = lines
            service.cursorControlTargetActive = false
            service.moveCursorControlTo((start + service.cursorControlOriginColumn + columns).coerceIn(start, end))
        }
        fun handleCursorControlEnd(service: AdaptKeyService): Unit {
            service.cursorControlTargetActive = false
            service.currentInputConnection?.requestCursorUpdates(0)
            service.refreshSuggestions()
        }

        /** The candidates of the glide so far, on the worker, shown in the bar while the finger moves. */
        fun handleGlideUpdate(service: AdaptKeyService, trace: GlideTrace, geometry: GlideKeyGeometry): Unit {
            val engine = service.engines[service.activeLanguage] ?: return
            val generation = synchronized(service) { ++service.suggestionGeneration }
            val cancelled = AdaptKeyServiceCancellationCheck(generation, service, 0)
            service.worker.execute {
                if (cancelled.invoke() == true) return@execute
                val words = GlideRecognizer(engine.store, geometry, engine.folding).candidates(trace).map { Suggestion(it.word, it.score, false) }
                service.handler.post { if (cancelled.invoke() != true) service.suggestionBar?.show(words, words.firstOrNull()?.word) }
            }
        }

        /**
         * Commits the best candidate of the finished glide with a space, after the composing word
         * if there is one ([GlidePendingCommit]); the other candidates stay in the bar to replace it.
         */
        fun handleGlideEnd(service: AdaptKeyService, trace: GlideTrace, geometry: GlideKeyGeometry): Unit {
            val ic = service.currentInputConnection ?: return
            val engine = service.engines[service.activeLanguage] ?: return
            synchronized(service) { ++service.suggestionGeneration }
            val words = WORD.findAll(service.textBeforeWord(ic).takeLast(CONTEXT_CHARS) + service.composing).map { it.value }.toList()
            val candidates = GlideRecognizer(engine.store, geometry, engine.folding).candidates(trace, words.lastOrNull(), words.getOrNull(words.size - 2))
            val best = candidates.firstOrNull() ?: return
            // A clear winner is learned; a close call is not, since a tap may still replace it.
            val decision = GlideCommitPolicy.Decision(best.word, candidates.getOrNull(1).let { it == null || best.score - it.score >= GLIDE_LEARN_MARGIN })
            service.glidePending = GlidePendingCommit(decision.word, decision.learn)
            service.glideAlternatives = candidates.drop(1).map { it.word }
            if (service.composing.isEmpty()) return commitPendingGlide(service)
            service.commitWord(ic, true, " ")
            service.handler.post(AdaptKeyServiceTask(6, service))
        }

        // AdaptKeyServiceClipChipListener: the clipboard chip's buttons.
        fun pasteClipFirstLine(service: AdaptKeyService, view: View): Unit = service.pasteClip(service.clipText?.let { ClipboardExtraction.firstLine(it) })
        fun pasteClipCode(service: AdaptKeyService, view: View): Unit = service.pasteClip(service.clipText?.let { ClipboardExtraction.firstCode(it) })
        fun dismissClipChip(service: AdaptKeyService, view: View): Unit = service.dismissClip()

        // AdaptKeyPreferenceListener: preference listeners.
        fun onSettingsChanged(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit {
            // The sweep's own stamp is no setting.
            if (key == LAST_SWEEP) return
            service.reloadSettings()
            if (service.keyboardView != null) service.setInputView(service.onCreateInputView())
        }
        fun onStateChanged(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit {
            if (key == "active_language") service.storedLanguage()?.let { service.switchLanguage(it) }
            if (key == "tier3_model_stamp") openTier3Provider(service)
        }
        fun onInstalledLanguagesChanged(service: AdaptKeyService, preferences: SharedPreferences, key: String?): Unit {
            if (!service.worker.isShutdown) service.worker.execute(AdaptKeyServiceTask(0, service))
        }

        // AdaptKeyServiceTask: posted work.
        fun loadStoresInBackground(service: AdaptKeyService): Unit {
            val stores = DictionaryLoader.loadStores(service)
            service.handler.post(AdaptKeyUiTask(service, stores, 0))
        }
        fun resortSuggestionBar(service: AdaptKeyService): Unit {
            service.suggestionBar?.let { it.show(service.sortedSuggestions, it.highlighted) }
        }
        fun endCursorControlHint(service: AdaptKeyService): Unit {
            service.keyboardView?.spaceLabel = service.activeLanguage.endonym
        }
        fun saveOffsetModelNow(service: AdaptKeyService): Unit = saveOffsetModel(service, service.offsetModel)
        fun sweepExpiredEntries(service: AdaptKeyService): Unit {
            val prefs = SettingsStore.prefs(service)
            val now = AdaptKeyServiceSupplier(2).invoke() as Long
            val stores = service.stores
            if (stores.isEmpty() || now - prefs.getLong(LAST_SWEEP, 0L) < DAY_MILLIS) return
            for (store in stores.values) {
                store.expireLearnedWords(service.settings.learnedWordExpiryWindow, now)
                store.expirePendingBlacklist(service.settings.pendingBlacklistExpiryDays, now)
            }
            prefs.edit().putLong(LAST_SWEEP, now).apply()
        }
        /** Reads the primary clip; a clip from a password field or marked sensitive is masked. */
        fun readClipboard(service: AdaptKeyService): Unit {
            val clip = service.getSystemService(ClipboardManager::class.java)!!.primaryClip ?: return
            val text = clip.getItemAt(0).coerceToText(service).toString()
            service.clipMasked = service.password || clip.description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE) == true
            service.handler.post(AdaptKeyUiTask(service, text, 5))
        }
        fun commitPendingGlide(service: AdaptKeyService): Unit {
            val pending = service.glidePending ?: return
            service.glidePending = null
            val ic = service.currentInputConnection ?: return
            val before = ic.getTextBeforeCursor(1, 0)
            if (!before.isNullOrEmpty() && !before[0].isWhitespace()) ic.commitText(" ", 1)
            service.commitWord(ic, false, " ", pending.word)
            if (!pending.learn) {
                service.unlearn(service.lastLearn)
                service.lastLearn = null
            }
            if (service.glideAlternatives.isNotEmpty()) {
                service.replaceableCommit = ic.getTextBeforeCursor(pending.word.length + 1, 0).toString() to service.glideAlternatives
            }
            service.refreshSuggestions()
        }
        fun closeUndoWindow(service: AdaptKeyService): Unit {
            service.correctionUndo = null
        }
        fun endShiftGrace(service: AdaptKeyService): Unit {
            service.shiftGraceOpen = false
        }
        /** Ranks the last words' character n-grams against the profiles of the loaded languages; Greek text is Greek. */
        fun detectLanguageNow(service: AdaptKeyService): Unit {
            val generation = service.detectionGeneration
            val text = CharNgrams.lastWords(DETECTION_WORDS, service.detectionText)
            val word = CharNgrams.lastWords(1, text)
            if (word.isEmpty()) return
            val sample = CharNgrams.rankedProfile(DETECTION_GRAMS, text)
            val distances = service.ngramProfiles.filterKeys { it in service.engines }.mapValues { (_, profile) ->
                sample.withIndex().sumOf { (rank, gram) -> profile.ranks[gram]?.let { Math.abs(it - rank) } ?: profile.ranks.size }
            }
            val language = if (CharNgrams.greekFraction(text) > 0.5) Language.GREEK else distances.minByOrNull { it.value }?.key ?: return
            val label = distances.entries.joinToString(" ") { "${it.key.code}=${it.value}" }
            service.handler.post(AdaptKeyServiceResultPost(generation, service, text, label, word, language, 0))
        }
        fun releaseResources(service: AdaptKeyService): Unit {
            service.stores.values.forEach { it.close() }
            service.stores = emptyMap()
            service.tier3Providers.forEach { it.close() }
        }

        // AdaptKeyServiceTier3Prediction, AdaptKeyWorkerTask and AdaptKeyServiceResultPost.
        fun predictTier3(
            generation: Int,
            service: AdaptKeyService,
            orchestrator: Tier3Orchestrator,
            text: String,
            prefix: String,
            suffix: String,
            candidates: List<Suggestion>,
            threshold: LlmActivationThreshold,
            limit: Int,
            key: String,
            others: List<Any?>,
        ): Unit {
            // A newer change supersedes this one before the model runs.
            if (isSuggestionSuperseded(generation, service)) return
            val outcome = orchestrator.predict(text, prefix.ifEmpty { null }, suffix, candidates, threshold, limit)
            service.handler.post(AdaptKeyServiceResultPost(generation, service, text, key, outcome, others, 1))
        }
        fun swapTier3Provider(oldProviders: ArrayList<OnnxTier3Provider>, service: AdaptKeyService, provider: OnnxTier3Provider): Unit {
            oldProviders.forEach { it.close() }
            // Without a model (or after its removal) the provider is unavailable and detaches.
            service.handler.post(AdaptKeyServiceTier3Switch(service, provider, if (provider.isAvailable) 0 else 1))
        }
        /**
         * A detection result: words of another loaded language that its dictionary knows are looked
         * up there without autocorrection; sustainedLanguageSwitchThreshold of them in a row switch to it.
         */
        fun applyLanguageDetection(generation: Int, service: AdaptKeyService, text: String, label: String, word: String, language: Language): Unit {
            if (generation != service.detectionGeneration) return
            DiagnosticLog.record("language: $label -> ${language.code}")
            val store = service.engines[language]?.store
            if (language == service.activeLanguage || store == null) {
                service.dictChoice = null
                service.foreignStreak = 0
                return
            }
            if (!store.isKnownWord(word.lowercase().trim { !it.isLetter() })) return
            if (service.dictChoice?.language != language) service.foreignStreak = 0
            service.dictChoice = DictChoice(language, true)
            val threshold = service.settings.sustainedLanguageSwitchThreshold
            if (threshold == 0 || ++service.foreignStreak < threshold) return
            service.dictChoice = null
            service.foreignStreak = 0
            service.getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE).edit().putString("active_language", language.name).apply()
        }
        fun applyTier3Outcome(generation: Int, service: AdaptKeyService, text: String, label: String, outcome: Tier3Outcome, suggestions: List<Any?>): Unit {
            if (!outcome.activated) return
            // Only the bar of this generation's Tier-1 list takes the blended words.
            synchronized(service) {
                if (isSuggestionSuperseded(generation, service) || service.computedSuggestions !== suggestions) return
                service.computedSuggestions = outcome.suggestions
            }
            showComputedSuggestions(service, outcome.suggestions)
        }


        private const val STATE_PREFERENCES = "adaptkey_state"
        private const val INSTALLED_LANGUAGES_PREFERENCES = "adaptkey_installed_languages"
        private const val OFFSET_MODEL_PREFERENCES = "adaptkey_offset_model"
        private const val BACKGROUND_COLOR = 0xFFE3E6EA.toInt()

        /** Characters of context read around the cursor. */
        private const val CONTEXT_CHARS = 64

        /** How long a backspace can undo an autocorrection. */
        private const val UNDO_WINDOW_MS = 3000L

        /** Learned count at which a learned word counts as trusted. */
        private const val PROMOTION_COUNT = 3L
        private const val DAY_MILLIS = 86_400_000L
        private const val LAST_SWEEP = "d389_learned_word_expiry_last_sweep"
        private const val NGRAM_PROFILES = "ngram_profiles.tsv"

        // Language detection looks at the last words' most frequent character n-grams.
        private const val DETECTION_WORDS = 5
        private const val DETECTION_GRAMS = 300
        private const val CURSOR_HINT_MS = 1500L
        private const val INLINE_HEIGHT_DP = 40

        /** Score lead over the next glide candidate from which the committed glide word is learned. */
        private const val GLIDE_LEARN_MARGIN = 1.0
        private val CUT_OFF_LETTER = Regex("(?<![\\p{L}'])\\p{L} $")
        private const val SENTENCE_PUNCTUATION = ".,!?;:"
        private val WORD = Regex("[\\p{L}']+")
        private val HYPHEN_SEGMENT = Regex("([\\p{L}']+)-$")
    }
}

/**
 * Glide listener of the service's keyboard view; it hands each trace to the service.
 */
class GlideListener(private val service: AdaptKeyService) : OnGlideListener {
    override fun onGlideUpdate(trace: GlideTrace, geometry: GlideKeyGeometry) = AdaptKeyService.handleGlideUpdate(service, trace, geometry)

    override fun onGlideEnd(trace: GlideTrace, geometry: GlideKeyGeometry) = AdaptKeyService.handleGlideEnd(service, trace, geometry)
}
