package de.velveza.adaptkey.settings

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import de.velveza.adaptkey.AdaptKeyService
import de.velveza.adaptkey.capitalisation.Abbreviations
import de.velveza.adaptkey.keyboard.BottomInsetMode
import de.velveza.adaptkey.keyboard.KeyProportions
import de.velveza.adaptkey.keyboard.KeyboardLayout
import de.velveza.adaptkey.keyboard.LayoutRegistry
import de.velveza.adaptkey.language.DiacriticFoldingRegistry
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.prediction.LlmActivationThreshold
import de.velveza.adaptkey.suggestion.DataDiacriticFolding
import de.velveza.adaptkey.suggestion.DiacriticFolding
import de.velveza.adaptkey.suggestion.NoOpDiacriticFolding
import de.velveza.adaptkey.suggestion.SuggestionConfig
import java.util.TreeMap

/**
 * SettingsStore - read all user-tunable settings from the default [SharedPreferences].
 *
 * Every field has a default applied when the key is absent.
 */
object SettingsStore {

    /**
     * Load a fully-populated [AdaptSettings] from the default preference file.
     */
    fun load(context: Context): AdaptSettings {
        val prefs = prefs(context)

        // One-time migration: drop the stale c02_resort_delay_ms key.
        if (prefs.contains("c02_resort_delay_ms")) {
            prefs.edit { remove("c02_resort_delay_ms") }
        }

        // Key proportions are stored as integer percent.
        val spaceWeightPct       = prefs.getInt("c01_space_weight",       320)
        val commaWeightPct       = prefs.getInt("c01_comma_weight",       140)
        val periodWeightPct      = prefs.getInt("c01_period_weight",      140)
        val backspaceExtraPct    = prefs.getInt("c01_backspace_extra",     10)
        val shiftExtraPct        = prefs.getInt("c01_shift_extra",          0)

        val maxSuggestions       = prefs.getInt("c03_max_suggestions",     8)
        val resortDelayMs        = prefs.getInt("d556_resort_delay_ms", 0).toLong()
        val highlightColorRaw    = prefs.getString("c04_highlight_color",  null)
        val highlightEnabled     = highlightColorRaw != "none"
        val highlightColor       = if (!highlightColorRaw.isNullOrBlank() && highlightColorRaw != "none") {
            runCatching { Color.parseColor(highlightColorRaw) }.getOrDefault(0xFF43A047.toInt())
        } else 0xFF43A047.toInt()
        val numberRowEnabled     = prefs.getBoolean("c09_number_row",      true)

        // The active language selects which hints file is loaded.
        val activeLanguage = de.velveza.adaptkey.language.Language.entries
            .find { it.name == context.getSharedPreferences("adaptkey_state", Context.MODE_PRIVATE).getString("active_language", null) }
            ?: de.velveza.adaptkey.language.Language.ENGLISH
        val letterHints = loadLetterHints(context, activeLanguage)
            .ifEmpty { KeyboardLayout.DEFAULT_LETTER_HINTS }

        // The abbreviation catalogue is loaded per language as well.
        val abbreviations        = loadAbbreviations(context, activeLanguage)
            .ifEmpty { Abbreviations.GERMAN }
        val shiftGraceMs         = prefs.getInt("c07_shift_grace_ms",      300)
        val commaNotSentenceStart = prefs.getBoolean("c10_comma_line_not_sentence_start", true)
        val autoCapitalisation   = prefs.getBoolean("d500_auto_capitalisation", true)
        val llmThresholdRaw      = prefs.getString("c06_llm_threshold",    null)
        val keySoundEnabled      = prefs.getBoolean("d05_key_sound",       false)
        val keyHapticsEnabled    = prefs.getBoolean("d06_key_haptics",     false)
        val longpressDelayMs     = prefs.getInt("d32_longpress_delay_ms", 320).toLong()
        val doubleTapDelayMs     = prefs.getInt("double_tap_delay_ms", 400).toLong()
        val capsLockHapticsEnabled = prefs.getBoolean("caps_lock_haptics_enabled", true)
        val spaceBelowNumberRow  = prefs.getInt("d55_space_below_number_row", 7)
        val spaceAboveSpaceRow   = prefs.getInt("d55_space_above_space_row", 7)
        // Read the segmented-control value.  Without the new key, fall
        // through to the legacy `d59_symbol_key` boolean so a user who
        // toggled the old switch off keeps that choice. The bridge
        // also strips the legacy key so future reads land directly
        // on the new path.
        val combinedKeyModeRaw: String? = run {
            val explicit = prefs.getString("d507_combined_key_mode", null)
            if (explicit != null) return@run explicit
            if (prefs.contains("d59_symbol_key")) {
                val migrated = if (prefs.getBoolean("d59_symbol_key", true)) {
                    de.velveza.adaptkey.keyboard.CombinedKeyMode.DEFAULT.name.lowercase()
                } else {
                    de.velveza.adaptkey.keyboard.CombinedKeyMode.OFF.name.lowercase()
                }
                prefs.edit { putString("d507_combined_key_mode", migrated); remove("d59_symbol_key") }
                return@run migrated
            }
            null
        }

        // Diagnostics toggle.
        val diagEnabled = prefs.getBoolean("d_diag_enabled", false)

        // Pending blacklist expiry in days, clamped to 1..30 at read time.
        val pendingBlacklistDays = prefs.getInt("d177_pending_blacklist_expiry_days", 7)

        val saveCredentialsEnabled = prefs.getBoolean("d224_save_credentials", true)

        val contactsSuggestionsEnabled =
            prefs.getBoolean("d191_contacts_suggestions_enabled", false)

        // Autocorrect is on unless the aggressiveness pref explicitly reads "off".
        val autocorrectEnabled = prefs.getString("d353_autocorrect_aggressiveness", null)
            ?.trim()?.equals("off", ignoreCase = true) != true

        val doubleTapBackspaceUndo =
            prefs.getBoolean("d348_double_tap_backspace_undo", true)

        val backspaceSticky = prefs.getBoolean("d361_backspace_sticky", true)

        val touchLearningEnabled = prefs.getBoolean("d474_touch_learning", true)

        // Enum prefs are matched case-insensitively against the enum names;
        // a blank or unknown value falls back to the enum's DEFAULT.
        val autoSplitMode = prefs.getString("d352_auto_split_mode", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> de.velveza.adaptkey.dictionary.AutoSplitMode.entries
                .find { it.name.equals(raw.trim(), ignoreCase = true) }
                ?: de.velveza.adaptkey.dictionary.AutoSplitMode.DEFAULT
            }
            ?: de.velveza.adaptkey.dictionary.AutoSplitMode.DEFAULT

        val autocorrectAggressiveness = prefs.getString("d353_autocorrect_aggressiveness", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> de.velveza.adaptkey.dictionary.AutocorrectAggressiveness.entries
                .find { it.name.equals(raw.trim(), ignoreCase = true) }
                ?: de.velveza.adaptkey.dictionary.AutocorrectAggressiveness.DEFAULT
            }
            ?: de.velveza.adaptkey.dictionary.AutocorrectAggressiveness.DEFAULT

        // Auto-merge is on when a level is stored and it is not "off".
        val autoMergeEnabled = prefs.getString("d391_auto_merge_aggressiveness", null)
            ?.trim()
            ?.let { !it.equals("off", ignoreCase = true) }
            ?: false
        val autoMergeAggressiveness = prefs.getString("d391_auto_merge_aggressiveness", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> de.velveza.adaptkey.dictionary.AutoMergeAggressiveness.entries
                .find { it.name.equals(raw.trim(), ignoreCase = true) }
                ?: de.velveza.adaptkey.dictionary.AutoMergeAggressiveness.DEFAULT
            }
            ?: de.velveza.adaptkey.dictionary.AutoMergeAggressiveness.DEFAULT

        // Sustained language switch threshold; range 0..8.
        val sustainedLanguageSwitchThreshold =
            prefs.getInt("d398_sustained_language_switch_threshold", 5)

        val learnedWordExpiryWindow = prefs.getString("d389_learned_word_expiry_window", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> de.velveza.adaptkey.dictionary.LearnedWordExpiryWindow.entries
                .find { it.name.equals(raw.trim(), ignoreCase = true) }
                ?: de.velveza.adaptkey.dictionary.LearnedWordExpiryWindow.DEFAULT
            }
            ?: de.velveza.adaptkey.dictionary.LearnedWordExpiryWindow.DEFAULT

        val cursorControlEnabled = prefs.getBoolean("d401_cursor_control", true)
        val surfaceSwipeEnabled = prefs.getBoolean("d19_surface_swipe", true)
        val swipeDownDismissEnabled = prefs.getBoolean("g03_swipe_down_dismiss", true)

        // Glide typing defaults to off.
        val glideTypingEnabled = prefs.getBoolean("d516_glide_typing", false)

        // Touch & repeat tunables.  Integer percentages
        // / milliseconds, clamped on read to the slider bounds.
        val spaceSwipeScale = prefs.getInt("d508_space_swipe_scale", 100)
        val fieldSwipeScale = prefs.getInt("d508_field_swipe_scale", 100)
        val backspaceRepeatDelayMs =
            prefs.getInt("d508_backspace_repeat_initial_delay_ms", 400).toLong()

        // An unknown / blank value falls back to [BottomInsetMode.DEFAULT].
        val bottomInsetModeRaw = prefs.getString("d486_bottom_inset_mode", null)
        val bottomInsetMode = if (bottomInsetModeRaw.isNullOrBlank()) {
            BottomInsetMode.DEFAULT
        } else {
            BottomInsetMode.entries
                .find { it.name.equals(bottomInsetModeRaw.trim(), ignoreCase = true) }
                ?: BottomInsetMode.DEFAULT
        }

        // Apostrophe key defaults to off.
        val apostropheKeyEnabled = prefs.getBoolean("d515_apostrophe_key", false)

        // Bottom-row trailing emoji key, on by default.
        val bottomRowEmojiKeyEnabled =
            prefs.getBoolean("d555_bottom_row_emoji_key", true)

        return AdaptSettings(
            // Clamp to reasonable ranges so a corrupted prefs file never
            // breaks the layout.
            keyProportions = KeyProportions(
                spaceWeight       = (spaceWeightPct    / 100f).coerceIn(1.0f, 6.0f),
                commaWeight       = (commaWeightPct     / 100f).coerceIn(0.5f, 3.0f),
                periodWeight      = (periodWeightPct    / 100f).coerceIn(0.5f, 3.0f),
                backspaceExtra    = (backspaceExtraPct  / 100f).coerceIn(0.0f, 0.5f),
                shiftExtra        = (shiftExtraPct      / 100f).coerceIn(0.0f, 0.5f),
            ),
            suggestionConfig = SuggestionConfig(
                maxSuggestions       = maxSuggestions.coerceIn(3, 10),
                resortDelayMs        = resortDelayMs.coerceIn(0L, 600L),
                highlightEnabled     = highlightEnabled,
                highlightColor       = highlightColor,
            ),
            numberRowEnabled        = numberRowEnabled,
            letterHints             = letterHints,
            abbreviations           = abbreviations,
            // Clamp to the accepted 0..500 ms range.
            shiftGraceMs            = shiftGraceMs.toLong().coerceIn(0L, 500L),
            commaNotSentenceStart   = commaNotSentenceStart,
            llmThreshold            = if (!llmThresholdRaw.isNullOrBlank())
                LlmActivationThreshold.entries.find { it.name.equals(llmThresholdRaw.trim(), ignoreCase = true) }
                    ?: LlmActivationThreshold.DEFAULT
            else LlmActivationThreshold.DEFAULT,
            keySoundEnabled         = keySoundEnabled,
            keyHapticsEnabled       = keyHapticsEnabled,
            // Clamp to the picker's 150..600 ms range.
            longpressDelayMs        = longpressDelayMs.coerceIn(150L, 600L),
            // Clamp to half..double the 400 ms default.
            doubleTapDelayMs        = doubleTapDelayMs.coerceIn(200L, 800L),
            capsLockHapticsEnabled  = capsLockHapticsEnabled,
            spaceBelowNumberRowPct  = spaceBelowNumberRow.coerceIn(0, 25),
            spaceAboveSpaceRowPct   = spaceAboveSpaceRow.coerceIn(0, 25),
            combinedKeyMode         = if (combinedKeyModeRaw == null) {
                if (prefs.getBoolean("d59_symbol_key", true)) {
                    de.velveza.adaptkey.keyboard.CombinedKeyMode.DEFAULT
                } else {
                    de.velveza.adaptkey.keyboard.CombinedKeyMode.OFF
                }
            } else {
                combinedKeyModeRaw.takeIf { it.isNotBlank() }
                    ?.let { raw -> de.velveza.adaptkey.keyboard.CombinedKeyMode.entries
                        .find { c -> c.name.equals(raw.trim(), ignoreCase = true) }
                        ?: de.velveza.adaptkey.keyboard.CombinedKeyMode.DEFAULT
                    }
                    ?: de.velveza.adaptkey.keyboard.CombinedKeyMode.DEFAULT
            },
            diagEnabled             = diagEnabled,
            pendingBlacklistExpiryDays = pendingBlacklistDays.coerceIn(1, 30),
            saveCredentialsEnabled  = saveCredentialsEnabled,
            contactsSuggestionsEnabled = contactsSuggestionsEnabled,
            autocorrectEnabled      = autocorrectEnabled,
            autoCapitalisationEnabled = autoCapitalisation,
            doubleTapBackspaceUndoEnabled = doubleTapBackspaceUndo,
            backspaceStickyEnabled = backspaceSticky,
            touchLearningEnabled = touchLearningEnabled,
            autoSplitMode = autoSplitMode,
            autocorrectAggressiveness = autocorrectAggressiveness,
            autoMergeEnabled = autoMergeEnabled,
            autoMergeAggressiveness = autoMergeAggressiveness,
            sustainedLanguageSwitchThreshold = sustainedLanguageSwitchThreshold.coerceIn(0, 8),
            learnedWordExpiryWindow = learnedWordExpiryWindow,
            cursorControlEnabled = cursorControlEnabled,
            surfaceSwipeEnabled = surfaceSwipeEnabled,
            swipeDownDismissEnabled = swipeDownDismissEnabled,
            glideTypingEnabled = glideTypingEnabled,
            spaceSwipeScalePct = spaceSwipeScale.coerceIn(80, 160),
            fieldSwipeScalePct = fieldSwipeScale.coerceIn(80, 160),
            backspaceRepeatInitialDelayMs = backspaceRepeatDelayMs.coerceIn(200L, 800L),
            bottomInsetMode = bottomInsetMode,
            apostropheKeyEnabled = apostropheKeyEnabled,
            bottomRowEmojiKeyEnabled = bottomRowEmojiKeyEnabled,
        )
    }

    // ── File-based resource loaders ──────────────────────────────────────────

    /**
     * Parses the language's `hints.tsv` file into a `Map<Char, String>`.
     *
     * TSV format per line: `<primary letter>\t<comma-separated hints>`.
     * Only primaries a-z are kept; a hint list whose entries are not 1-2
     * characters long or contain `;` / `=` is discarded.
     *
     * Falls back to [KeyboardLayout.DEFAULT_LETTER_HINTS] for non-merging
     * layouts when the file cannot be read or yields no valid rows.
     */
    fun loadLetterHints(
        context: Context,
        language: Language,
    ): Map<Char, String> {
        // Bundled languages read from assets; all others from the user pack
        // at filesDir/language_packs/<code>/hints.tsv.
        val hintsFileContent: String? = when {
            language in de.velveza.adaptkey.dictionary.DictionaryLoader.BUNDLED_LANGUAGES ->
                runCatching {
                    context.assets.open("${language.code}/hints.tsv")
                        .bufferedReader(Charsets.UTF_8).use { it.readText() }
                }.getOrNull()
            else -> {
                val packFile = java.io.File(
                    java.io.File(context.filesDir, "language_packs"),
                    "${language.code}/hints.tsv",
                )
                runCatching { packFile.readText(Charsets.UTF_8) }.getOrNull()
            }
        }

        // Parse the file into a primary → hint map; an empty or invalid hint
        // column maps to null.
        var customHintByPrimary: Map<Char, String?> = emptyMap()
        if (hintsFileContent != null) {
            val trimmed = hintsFileContent.trim()
            if (trimmed.isNotBlank()) {
                val parsed = HashMap<Char, String?>()
                for (line in trimmed.split('\n')) {
                    val parts = line.split('\t', limit = 2)
                    if (parts.size == 2 && parts[0].length == 1) {
                        val primary = parts[0][0].lowercaseChar()
                        if (primary in 'a'..'z') {
                            parsed[primary] = parts[1].takeIf { it.isNotEmpty() }
                        }
                    }
                }
                val validated = TreeMap<Char, String?>()
                for ((primary, hint) in parsed) {
                    val valid = hint != null &&
                        primary.lowercaseChar() in 'a'..'z' &&
                        hint.isNotEmpty() &&
                        hint.split(',').all { part ->
                            part.length in 1..2 && part.none { it == ';' || it == '=' }
                        }
                    validated[primary] = if (valid) hint else null
                }
                customHintByPrimary = validated
            }
        }

        // The first three layout kinds merge the file's hints into the default
        // hints; every other kind uses the file's hints alone.
        return when (LayoutRegistry.kindFor(language).ordinal) {
            0, 1, 2 -> {
                val base = KeyboardLayout.DEFAULT_LETTER_HINTS
                val merged = TreeMap<Char, String>()
                for ((primary, baseline) in base) {
                    if (!customHintByPrimary.containsKey(primary)) {
                        merged[primary] = baseline
                    }
                }
                for ((primary, customHint) in customHintByPrimary) {
                    if (customHint == null) continue
                    val parts = customHint.split(',')
                    val rest = parts.drop(1).toMutableList()
                    // Keep the default hint as an extra alternate unless it is
                    // already listed or is a German-specific letter.
                    val baseline = base[primary]
                    if (baseline != null && !parts.contains(baseline) &&
                        !LetterHints.GERMAN_SPECIFIC_LETTERS.contains(baseline)
                    ) {
                        rest += baseline
                    }
                    merged[primary] = (listOf(parts.first()) + rest).joinToString(",")
                }
                merged
            }
            else -> customHintByPrimary
                .filterValues { it != null }
                .mapValues { it.value!! }
                .ifEmpty { KeyboardLayout.DEFAULT_LETTER_HINTS }
        }
    }

    /**
     * Loads the diacritic folding for [language].  A folding registered in
     * [DiacriticFoldingRegistry] wins; otherwise the language's
     * `diacritics.tsv` (`<letter>\t<comma-separated variants>`) is parsed.
     * Falls back to [NoOpDiacriticFolding] when nothing usable is found.
     */
    fun loadDiacriticFolding(service: AdaptKeyService, language: Language): DiacriticFolding {
        val registered = DiacriticFoldingRegistry.FOLDINGS[language] ?: NoOpDiacriticFolding
        if (registered !== NoOpDiacriticFolding) return registered

        val content: String? = when {
            language in de.velveza.adaptkey.dictionary.DictionaryLoader.BUNDLED_LANGUAGES ->
                runCatching {
                    service.assets.open("${language.code}/diacritics.tsv")
                        .bufferedReader(Charsets.UTF_8).use { it.readText() }
                }.getOrNull()
            else -> {
                val packFile = java.io.File(
                    java.io.File(service.filesDir, "language_packs"),
                    "${language.code}/diacritics.tsv",
                )
                runCatching { packFile.readText(Charsets.UTF_8) }.getOrNull()
            }
        }

        val variantsByBase: Map<Char, List<Char>>? = content?.let { text ->
            val result = LinkedHashMap<Char, List<Char>>()
            for (raw in text.lineSequence()) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                val parts = line.split('\t', limit = 2)
                if (parts.size != 2) continue
                val key = parts[0]
                if (key.length == 1 && key[0].isLetter()) {
                    val base = key[0].lowercaseChar()
                    val variants = parts[1].split(',')
                        .map { it.trim() }
                        .filter { it.length == 1 && it[0] != base }
                        .map { it[0] }
                        .distinct()
                    if (variants.isNotEmpty()) {
                        result[base] = variants
                    }
                }
            }
            result
        }

        return if (variantsByBase.isNullOrEmpty()) {
            NoOpDiacriticFolding
        } else {
            DataDiacriticFolding(variantsByBase)
        }
    }

    /**
     * Loads the abbreviations for [language] from its `abbreviations.tsv`,
     * one entry per line; blank lines and `#` comment lines are ignored.
     *
     * Falls back to [Abbreviations.GERMAN] when the file cannot be read or
     * yields no entries.
     */
    fun loadAbbreviations(
        context: Context,
        language: Language,
    ): Set<String> {
        // Bundled languages read from assets; all others from the user pack
        // at filesDir/language_packs/<code>/abbreviations.tsv.
        val content: String? = when {
            language in de.velveza.adaptkey.dictionary.DictionaryLoader.BUNDLED_LANGUAGES ->
                runCatching {
                    context.assets.open("${language.code}/abbreviations.tsv")
                        .bufferedReader(Charsets.UTF_8).use { it.readText() }
                }.getOrNull()
            else -> {
                val packFile = java.io.File(
                    java.io.File(context.filesDir, "language_packs"),
                    "${language.code}/abbreviations.tsv",
                )
                runCatching { packFile.readText(Charsets.UTF_8) }.getOrNull()
            }
        }
        if (content == null) return Abbreviations.GERMAN

        val result = content.lineSequence()
            .map { it.trim() }
            .filter { line -> line.isNotEmpty() && !line.startsWith("#") }
            // Accept a plain word or the first token before a tab.
            .map { line -> line.split('\t')[0] }
            .toSet()

        return if (result.isEmpty()) Abbreviations.GERMAN else result
    }

    /** The app's default [SharedPreferences]. */
    fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    // ── Settings export ───────────────────────────────────────────────────────

    /**
     * Preference keys included in the settings export, in export order.
     */
    val EXPORT_SETTINGS_KEY_ORDER: List<String> = listOf(
        "d177_pending_blacklist_expiry_days",
        "d389_learned_word_expiry_window",
        "d224_save_credentials",
        "d191_contacts_suggestions_enabled",
        "d352_auto_split_mode",
        "d353_autocorrect_aggressiveness",
        "d391_auto_merge_aggressiveness",
        "d398_sustained_language_switch_threshold",
        "d348_double_tap_backspace_undo",
        "c04_highlight_color",
        "d556_resort_delay_ms", "c03_max_suggestions", "d500_auto_capitalisation",
        "c10_comma_line_not_sentence_start", "c07_shift_grace_ms",
        "c06_llm_threshold", "d32_longpress_delay_ms", "double_tap_delay_ms",
        "d361_backspace_sticky",
        "d474_touch_learning",
        "d401_cursor_control", "d19_surface_swipe", "g03_swipe_down_dismiss",
        "d516_glide_typing",
        "d508_space_swipe_scale", "d508_field_swipe_scale", "d508_backspace_repeat_initial_delay_ms",
        "c09_number_row", "d515_apostrophe_key", "d507_combined_key_mode",
        "d555_bottom_row_emoji_key",
        "d55_space_below_number_row", "d55_space_above_space_row",
        "c01_space_weight", "c01_comma_weight", "c01_period_weight",
        "c01_backspace_extra", "c01_shift_extra",
        "d486_bottom_inset_mode",
        "d05_key_sound", "d06_key_haptics",
        "caps_lock_haptics_enabled",
    )

    /**
     * Preference keys that must never enter or leave through the
     * settings export.
     */
    val EXPORT_EXCLUDED_KEYS: Set<String> = setOf(
        "d_diag_enabled",
        "k01_calibration_offered",
        "d389_learned_word_expiry_last_sweep",
    )
}
