package de.velveza.adaptkey.settings

import de.velveza.adaptkey.dictionary.AutoMergeAggressiveness
import de.velveza.adaptkey.dictionary.AutoSplitMode
import de.velveza.adaptkey.dictionary.AutocorrectAggressiveness
import de.velveza.adaptkey.dictionary.LearnedWordExpiryWindow
import de.velveza.adaptkey.keyboard.BottomInsetMode
import de.velveza.adaptkey.keyboard.CombinedKeyMode
import de.velveza.adaptkey.keyboard.KeyProportions
import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.suggestion.SuggestionConfig

/**
 * Every user-tunable setting, as [SettingsStore.load] reads it from the default preferences,
 * already clamped to its range.
 */
data class AdaptSettings(
    val keyProportions: KeyProportions,
    val suggestionConfig: SuggestionConfig,
    val numberRowEnabled: Boolean,
    /** Long-press hint per primary letter (comma-separated alternates). */
    val letterHints: Map<Char, String>,
    /** Words ending in a period that do not end a sentence. */
    val abbreviations: Set<String>,
    val shiftGraceMs: Long,
    val commaNotSentenceStart: Boolean,
    val llmThreshold: LlmActivationThreshold,
    val keySoundEnabled: Boolean,
    val keyHapticsEnabled: Boolean,
    val longpressDelayMs: Long,
    val doubleTapDelayMs: Long,
    val capsLockHapticsEnabled: Boolean,
    val spaceBelowNumberRowPct: Int,
    val spaceAboveSpaceRowPct: Int,
    val combinedKeyMode: CombinedKeyMode,
    val diagEnabled: Boolean,
    val pendingBlacklistExpiryDays: Int,
    val saveCredentialsEnabled: Boolean,
    val contactsSuggestionsEnabled: Boolean,
    val autocorrectEnabled: Boolean,
    val autoCapitalisationEnabled: Boolean,
    val doubleTapBackspaceUndoEnabled: Boolean,
    val backspaceStickyEnabled: Boolean,
    val touchLearningEnabled: Boolean,
    val autoSplitMode: AutoSplitMode,
    val autocorrectAggressiveness: AutocorrectAggressiveness,
    val autoMergeEnabled: Boolean,
    val autoMergeAggressiveness: AutoMergeAggressiveness,
    val sustainedLanguageSwitchThreshold: Int,
    val learnedWordExpiryWindow: LearnedWordExpiryWindow,
    val cursorControlEnabled: Boolean,
    val surfaceSwipeEnabled: Boolean,
    val swipeDownDismissEnabled: Boolean,
    val glideTypingEnabled: Boolean,
    val spaceSwipeScalePct: Int,
    val fieldSwipeScalePct: Int,
    val backspaceRepeatInitialDelayMs: Long,
    val bottomInsetMode: BottomInsetMode,
    val apostropheKeyEnabled: Boolean,
    val bottomRowEmojiKeyEnabled: Boolean,
)
