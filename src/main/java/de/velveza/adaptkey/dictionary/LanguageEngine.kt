package de.velveza.adaptkey.dictionary

import de.velveza.adaptkey.AdaptKeyService
import de.velveza.adaptkey.capitalisation.CapitalisationEngine
import de.velveza.adaptkey.capitalisation.CasingRules
import de.velveza.adaptkey.capitalisation.CasingRulesRegistry
import de.velveza.adaptkey.capitalisation.DefaultCasingRules
import de.velveza.adaptkey.keyboard.LayoutRegistry
import de.velveza.adaptkey.keyboard.RowGeometry
import de.velveza.adaptkey.language.GermanLanguageRules
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.language.LanguageRules
import de.velveza.adaptkey.language.PlainLanguageRules
import de.velveza.adaptkey.settings.AdaptSettings
import de.velveza.adaptkey.settings.SettingsStore
import de.velveza.adaptkey.suggestion.DiacriticFolding
import de.velveza.adaptkey.suggestion.KeyboardProximity

/**
 * Everything the service computes for one language: its store with the language's rules,
 * diacritic folding, key proximity of its layout and casing, and the suggestion provider,
 * capitalisation and token repair built on them. Building it puts the rules' bundled
 * confusables into the store's blacklist.
 */
class LanguageEngine(
    val language: Language,
    val store: SqliteDictionaryStore,
    val folding: DiacriticFolding,
    maxCandidates: Int,
    aggressiveness: AutocorrectAggressiveness,
) {
    val rules: LanguageRules = if (language == Language.GERMAN) GermanLanguageRules else PlainLanguageRules
    val proximity = KeyboardProximity(RowGeometry.rowsFor(LayoutRegistry.kindFor(language), false))
    val casing: CasingRules = CasingRulesRegistry.RULES[language] ?: DefaultCasingRules.INSTANCE
    val suggestions = DictionarySuggestionProvider(store, maxCandidates, aggressiveness, rules, folding, proximity)
    val capitalisation = CapitalisationEngine(store, casing)
    val tokenRepair = TokenRepair(store, rules, folding, LayoutRegistry.kindFor(language))

    init {
        val now = System.currentTimeMillis()
        for (word in rules.bundledConfusablesBlacklist()) {
            // A decision already taken, the user's own included, stays as it is.
            if (!store.isBlacklisted(word)) {
                store.blacklist(word, BlacklistCategory.CONFUSABLE, BlacklistOrigin.BUNDLED_SEED, now)
            }
        }
    }

    /** [TokenRepair.trySplit], unless [mode] is OFF; whether the split is applied or offered is the caller's. */
    fun split(
        token: String,
        spaceAmbiguousIndices: Set<Int>,
        precedingWord: String?,
        mode: AutoSplitMode,
        isCancelled: () -> Boolean,
    ): SplitResult? =
        if (mode == AutoSplitMode.OFF) null else tokenRepair.trySplit(token, spaceAmbiguousIndices, precedingWord, isCancelled)

    /** [TokenRepair.tryMerge]; only AGGRESSIVE also merges into a word that commonly follows [precedingWord]. */
    fun merge(precedingWord: String?, originalLetter: Char, otherHalf: String, aggressiveness: AutoMergeAggressiveness): String? =
        tokenRepair.tryMerge(
            precedingWord.takeIf { aggressiveness == AutoMergeAggressiveness.AGGRESSIVE },
            originalLetter,
            otherHalf,
        )

    companion object {
        /**
         * The engines of the loaded [stores], in their order. The folding is the language's
         * registered one, else read from its `diacritics.tsv` ([SettingsStore.loadDiacriticFolding]).
         */
        fun forStores(
            service: AdaptKeyService,
            stores: Map<Language, SqliteDictionaryStore>,
            settings: AdaptSettings,
        ): LinkedHashMap<Language, LanguageEngine> =
            stores.entries.associateTo(LinkedHashMap()) { (language, store) ->
                language to LanguageEngine(
                    language,
                    store,
                    SettingsStore.loadDiacriticFolding(service, language),
                    settings.suggestionConfig.maxSuggestions,
                    settings.autocorrectAggressiveness,
                )
            }
    }
}
