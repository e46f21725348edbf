/*
 * Ranks suggestions for the word being typed by combining prefix lookups, typo and diacritic
 * corrections, compound splits and next-word continuations from a DictionaryStore. suggestionsFor
 * runs obviousCandidates, which tries search stages one after another and runs the wider stages
 * only while nothing has been found. It then runs one more correction search for long words,
 * demotes a capitalised noun spelling, and puts pinned continuations from orderedContinuations
 * ahead of the rest. Every score goes through score, which swaps learned counts for a log-scaled
 * boost and adds bigram or trigram context. correctionFor and the correction stages check
 * candidateConfidence or shouldOverrideKnownWord against the aggressiveness thresholds. The only
 * mutable state is the one-entry competitorMemo.
 */
package de.velveza.adaptkey.dictionary

import de.velveza.adaptkey.language.LanguageRules
import de.velveza.adaptkey.suggestion.Correction
import de.velveza.adaptkey.suggestion.DiacriticFolding
import de.velveza.adaptkey.suggestion.KeyboardProximity
import de.velveza.adaptkey.suggestion.Suggestion
import de.velveza.adaptkey.suggestion.SuggestionProvider
import de.velveza.adaptkey.weightedDistance
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

/**
 * [SuggestionProvider] backed by a [DictionaryStore]: prefix completions, typo and
 * diacritic corrections, compound splitting and bigram/trigram continuations.
 */
class DictionarySuggestionProvider(
    val store: DictionaryStore,
    private val maxCandidates: Int,
    private val aggressiveness: AutocorrectAggressiveness,
    private val languageRules: LanguageRules,
    private val diacriticFolding: DiacriticFolding,
    private val keyboardProximity: KeyboardProximity,
) : SuggestionProvider {

    /**
     * Clock read by learnedBoost, in milliseconds. Recency is measured against this wall clock.
     */
    private val now: () -> Long = { System.currentTimeMillis() }

    // Last lookup of competingLowercaseWord, keyed by the lowercased token.
    @Volatile
    private var competitorMemo: CompetitorMemo? = null

    // Previous words after which no continuations are pinned.
    private val foldedPinningStopwords: Set<String> by lazy {
        // Stopwords are lowercased and folded the same way previousWord is at the check in
        // suggestionsFor, so the two match on equal terms. The set is built on first use.
        languageRules.pinnedContinuationStopwords().map { diacriticFolding.fold(it.lowercase(Locale.ROOT)) }.toSet()
    }

    /**
     * bestCorrection picks the lowest cost, then the lowest literalCost (distance on unfolded
     * letters), then the highest score.
     */
    private data class CandidateCost(
        val candidate: String,
        val cost: Int,
        val literalCost: Int,
        val score: Double,
    )

    /**
     * A null competitor is cached as well. It means the token was checked and nothing competes
     * with it.
     */
    private data class CompetitorMemo(
        val token: String,
        val competitor: String?,
    )

    /**
     * The result never holds more than maxCandidates entries. Continuations come first, in their
     * own order, and the other candidates follow by descending score.
     */
    override fun suggestionsFor(
        input: String,
        previousWord: String?,
        priorWord: String?,
        allowWideSearch: Boolean,
        isCancelled: () -> Boolean,
    ): List<Suggestion> {
        /**
         * Lowercasing uses Locale.ROOT so matching does not change with the device language.
         */
        val normalised = input.lowercase(Locale.ROOT)
        /**
         * Map of word to Suggestion in insertion order. The steps below add to it and rescore
         * entries in place.
         */
        val candidates = obviousCandidates(normalised, previousWord, priorWord, allowWideSearch, isCancelled)
        if (allowWideSearch && candidates.isEmpty()) {
            // Wider correction search for long words that matched nothing at all.
            val corrections = if (normalised.length >= 6) {
                val folded = diacriticFolding.fold(normalised)
                buildList {
                    // Only dictionary words that begin with the typed first letter, one of its
                    // neighbouring keys or one of its diacritic variants are looked at.
                    for (candidate in store.correctionCandidates(normalised, candidateFirstChars(normalised))) {
                        if (isCancelled()) break
                        val lower = candidate.lowercase(Locale.ROOT)
                        // An exact lowercase match is not a correction, so it is skipped.
                        if (lower == normalised) continue
                        val cost = correctionCost(folded, 4, lower)
                        if (cost <= 4) {
                            add(candidate to cost)
                        }
                    }
                }
            } else {
                emptyList()
            }
            for ((word, cost) in corrections) {
                // A word already in the map keeps its earlier score.
                if (candidates.containsKey(word) || store.isBlacklisted(word)) continue
                val base = score(store.frequencyOf(word), word, previousWord, priorWord)
                // Each unit of cost divides the score by 100.
                candidates[word] = Suggestion(word, score = 0.01.pow(cost) * base, pinned = false)
            }
        }
        if (allowWideSearch) {
            // A capitalised noun spelling of the typed word is demoted when a lowercase
            // word competes with it.
            val capitalised = candidates.keys.firstOrNull { it != normalised && it.lowercase(Locale.ROOT) == normalised }
            if (capitalised != null) {
                val partsOfSpeech = store.partsOfSpeech(normalised)
                // The demotion applies only when every part of speech of the typed word is noun or
                // proper noun. An empty list never qualifies.
                if (partsOfSpeech.isNotEmpty() &&
                    partsOfSpeech.all { it == PartOfSpeech.NOUN || it == PartOfSpeech.PROPER_NOUN } &&
                    competingLowercaseWord(normalised) != null
                ) {
                    candidates[capitalised]?.let { suggestion ->
                        candidates[capitalised] = suggestion.copy(score = suggestion.score * 0.01)
                    }
                }
            }
        }
        /**
         * Continuations are offered only after a non-blank previous word that is not a stopword,
         * and only once at least one letter has been typed.
         */
        val continuations: List<Suggestion> =
            if (previousWord != null && !previousWord.isBlank() && normalised.isNotEmpty() &&
                !foldedPinningStopwords.contains(diacriticFolding.fold(previousWord.lowercase(Locale.ROOT)))
            ) {
                val folded = diacriticFolding.fold(normalised)
                // A continuation stays only if its folded form starts with the folded input and it
                // is not the input itself. For example, "br" keeps "bread" and "brown".
                orderedContinuations(previousWord, priorWord).filter { suggestion ->
                    val word = suggestion.word.lowercase(Locale.ROOT)
                    word != normalised && diacriticFolding.fold(word).startsWith(folded)
                }.map { it.copy(pinned = true) }
            } else {
                emptyList()
            }
        /**
         * Pinned words are removed from the scored list so no word appears twice.
         */
        val pinned = HashSet<String>()
        continuations.forEach { pinned.add(it.word) }
        val rest = candidates.values.filter { !pinned.contains(it.word) }
        return (continuations + rest.sortedByDescending { it.score }).take(maxCandidates)
    }

    /**
     * This runs the same staged search as suggestionsFor but not its extra six-letter correction
     * pass. A true result means some stage found a candidate.
     */
    override fun hasObviousCandidate(
        input: String,
        previousWord: String?,
        priorWord: String?,
    ): Boolean {
        val normalised = input.lowercase(Locale.ROOT)
        // No cancellation and allowWideSearch forced on, so every fallback search may run.
        return obviousCandidates(normalised, previousWord, priorWord, true) { false }
            .isNotEmpty()
    }

    /**
     * Returns null for words shorter than three letters or already known. Otherwise it returns the
     * highest-scoring non-blacklisted candidate with a folded variant equal to the folded input.
     */
    fun diacriticRestoration(input: String, previousWord: String?): String? {
        val lower = input.lowercase(Locale.ROOT)
        if (lower.length < 3 || isKnownWord(lower)) return null
        val folded = diacriticFolding.fold(lower)
        return store.diacriticCandidates(lower, candidateFirstChars(lower))
            .asSequence()
            .filter { candidate ->
                val candidateLower = candidate.lowercase(Locale.ROOT)
                candidateLower != lower && !store.isBlacklisted(candidate) &&
                    diacriticFolding.foldVariants(candidateLower).contains(folded)
            }
            .maxByOrNull { score(store.frequencyOf(it), it, previousWord, null) }
    }

    /**
     * What space puts in place of [word]: the best correction of cost at most 2, or null.
     * [bestCorrection] only returns corrections that clear the auto-apply threshold.
     */
    fun correctionFor(word: String, previousWord: String?): Correction? =
        bestCorrection(word, 2, previousWord)?.let { Correction(it.candidate, highConfidence = true) }

    /**
     * A blacklisted word counts as unknown even when the store contains it.
     */
    fun isKnownWord(word: String): Boolean =
        store.isKnownWord(word) && !store.isBlacklisted(word)

    /**
     * A word with learned casing is never overridden. Two entries with the same lemma never
     * override each other. Any other pair is judged by forKnownWordOverride on both frequencies
     * against autoApplyThreshold.
     */
    fun shouldOverrideKnownWord(word: String, candidate: String): Boolean {
        if (store.learnedCasingOf(word) != null) return false
        val lowerWord = word.lowercase(Locale.ROOT)
        val lowerCandidate = candidate.lowercase(Locale.ROOT)
        val wordEntry = store.entryOf(lowerWord)
        // Inflections of the same lemma never override each other.
        val sameLemma = if (wordEntry != null) {
            // An entry with no lemma is its own lemma.
            val wordLemma = (wordEntry.lemma ?: wordEntry.word).lowercase(Locale.ROOT)
            val candidateEntry = store.entryOf(lowerCandidate)
            if (candidateEntry != null) {
                wordLemma == (candidateEntry.lemma ?: candidateEntry.word).lowercase(Locale.ROOT)
            } else {
                false
            }
        } else {
            false
        }
        if (sameLemma) return false
        return CorrectionConfidence.forKnownWordOverride(
            store.frequencyOf(lowerWord),
            store.frequencyOf(lowerCandidate),
            CorrectionConfidence.prefixShiftsAway(lowerWord, lowerCandidate),
        ) >= aggressiveness.autoApplyThreshold
    }

    /**
     * Stages in order: prefix matches; one-key neighbour substitutions; doubled consonants;
     * corrections up to cost 2; a compound split. The substitution, doubling and compound stages
     * run only while the map is still empty. The correction stage runs whenever wide search is
     * allowed. aborted is checked only inside the wider stages.
     */
    private fun obviousCandidates(
        currentWord: String,
        previousWord: String?,
        priorWord: String?,
        allowWideSearch: Boolean,
        aborted: () -> Boolean,
    ): LinkedHashMap<String, Suggestion> {
        val candidates = LinkedHashMap<String, Suggestion>()
        // Each diacritic spelling of the input fetches up to maxCandidates * 2 prefix matches.
        // When two spellings reach the same word, the first score found is kept.
        diacriticFolding.unfoldCandidates(currentWord).forEach { available ->
            store.unigramsByPrefix(maxCandidates * 2, available).forEach { entry ->
                if (!candidates.containsKey(entry.word) && !store.isBlacklisted(entry.word)) {
                    // Counts the letters beyond those typed. Typing "hous" and matching "houses"
                    // gives 2, so the score is multiplied by 0.3^2 = 0.09.
                    val prefixDistance = entry.word.length - currentWord.length
                    val score = scoreWithPrefixDistance(
                        entry.word,
                        entry.frequency,
                        previousWord,
                        priorWord,
                        prefixDistance,
                    )
                    candidates[entry.word] = Suggestion(entry.word, score = score, pinned = false)
                }
            }
        }
        // Neighbour-key substitution is tried only for words of five or more letters.
        if (allowWideSearch && candidates.isEmpty() && currentWord.length >= 5) {
            // One letter replaced by a neighbouring key.
            val neighbourVariants = LinkedHashSet<String>()
            // Variants are built position by position from the left and stop at 24. On a long
            // word, the later positions may never be varied.
            variants@ for (i in currentWord.indices) {
                for (neighbour in keyboardProximity.neighboursOf(currentWord[i])) {
                    if (!neighbour.isLetter()) continue
                    if (neighbourVariants.size >= 24) break@variants
                    neighbourVariants.add(currentWord.substring(0, i) + neighbour + currentWord.substring(i + 1))
                }
            }
            for (typed in neighbourVariants.toList()) {
                if (aborted()) break
                for (available in diacriticFolding.unfoldCandidates(typed)) {
                    if (aborted()) break
                    // Each variant fetches only maxCandidates prefix matches, half the first
                    // stage's limit.
                    for (entry in store.unigramsByPrefix(maxCandidates, available)) {
                        if (candidates.containsKey(entry.word) || store.isBlacklisted(entry.word)) continue
                        val prefixDistance = entry.word.length - currentWord.length
                        val score = scoreWithPrefixDistance(
                            entry.word,
                            entry.frequency,
                            previousWord,
                            priorWord,
                            prefixDistance,
                        )
                        candidates[entry.word] = Suggestion(entry.word, score = score, pinned = false)
                    }
                }
            }
        }
        // Consonant doubling needs at least three letters.
        if (allowWideSearch && candidates.isEmpty() && currentWord.length >= 3) {
            // One single consonant doubled.
            val doubledVariants = LinkedHashSet<String>()
            for (i in currentWord.indices) {
                val letter = currentWord[i]
                if (!DOUBLING_ELIGIBLE_CONSONANTS.contains(letter)) continue
                // A letter that already sits next to the same letter is not doubled again, so "ll"
                // never becomes "lll".
                if (i > 0 && currentWord[i - 1] == letter) continue
                if (i + 1 < currentWord.length && currentWord[i + 1] == letter) continue
                if (doubledVariants.size >= 24) break
                // Inserts a second copy right after position i. "hoping" at its 'p' gives
                // "hopping".
                doubledVariants.add(currentWord.substring(0, i + 1) + letter + currentWord.substring(i + 1))
            }
            for (typed in doubledVariants.toList()) {
                if (aborted()) break
                for (available in diacriticFolding.unfoldCandidates(typed)) {
                    if (aborted()) break
                    for (entry in store.unigramsByPrefix(maxCandidates, available)) {
                        if (candidates.containsKey(entry.word) || store.isBlacklisted(entry.word)) continue
                        // Prefix distance is measured against the typed word, so an exact match of
                        // the one-letter-longer doubled form still gets distance 1 and a factor of
                        // 0.3.
                        val prefixDistance = entry.word.length - currentWord.length
                        val score = scoreWithPrefixDistance(
                            entry.word,
                            entry.frequency,
                            previousWord,
                            priorWord,
                            prefixDistance,
                        )
                        candidates[entry.word] = Suggestion(entry.word, score = score, pinned = false)
                    }
                }
            }
        }
        if (allowWideSearch) {
            val corrections = if (currentWord.length >= 3) {
                val folded = diacriticFolding.fold(currentWord)
                buildList {
                    for (candidate in store.correctionCandidates(currentWord, candidateFirstChars(currentWord))) {
                        if (aborted()) break
                        val lower = candidate.lowercase(Locale.ROOT)
                        if (lower == currentWord) continue
                        // Cost compares folded forms, so a difference only in diacritics costs
                        // nothing here.
                        val cost = correctionCost(folded, 2, lower)
                        // A candidate is offered only at cost 2 or less and with confidence at or
                        // above chipOfferThreshold.
                        if (cost <= 2 &&
                            candidateConfidence(cost, currentWord, candidate, lower) >= aggressiveness.chipOfferThreshold
                        ) {
                            add(candidate to cost)
                        }
                    }
                }
            } else {
                emptyList()
            }
            for ((word, cost) in corrections) {
                if (candidates.containsKey(word) || store.isBlacklisted(word)) continue
                val base = score(
                    store.frequencyOf(word),
                    word,
                    previousWord,
                    priorWord,
                )
                candidates[word] = Suggestion(
                    word = word,
                    score = 0.01.pow(cost) * base,
                    pinned = false,
                )
            }
        }
        if (allowWideSearch && candidates.isEmpty()) {
            // The compound split is the last stage. It runs only when every earlier stage found
            // nothing.
            compoundCandidate(currentWord, previousWord)?.let { compound ->
                val score = score(store.frequencyOf(compound), compound, previousWord, priorWord)
                candidates[compound] = Suggestion(compound, score = score, pinned = false)
            }
        }
        return candidates
    }

    /**
     * When priorWord is given, trigram followers come first and are scored only by their learned
     * boost, so a follower with no learned trigram scores 0. Bigram followers not already scored
     * get their ranking frequency, cut to 40% when a prior word exists. The top maxCandidates by
     * score are returned.
     */
    fun orderedContinuations(previousWord: String, priorWord: String?): List<Suggestion> {
        val hasPriorWord = !priorWord.isNullOrBlank()
        val scores = LinkedHashMap<String, Double>()
        if (hasPriorWord) {
            store.nextWordsTrigram(priorWord!!, maxCandidates, previousWord)
                .asSequence()
                .filter { !store.isBlacklisted(it) }
                .forEach { word ->
                    val ngram = store.learnedTrigramWithTimestamp(priorWord, previousWord, word)
                    // A missing learned trigram counts as zero uses, which gives a boost of 0.
                    val count = ngram?.count ?: 0L
                    val lastTouched = ngram?.lastTouched ?: 0L
                    scores[word] = learnedBoost(count, lastTouched, 250.0)
                }
        }
        store.nextWords(maxCandidates, previousWord)
            .asSequence()
            .filter { !scores.containsKey(it) && !store.isBlacklisted(it) }
            .forEach { word ->
                var frequency = rankingBigramFrequency(previousWord, word)
                if (hasPriorWord) {
                    frequency *= 0.4
                }
                scores[word] = frequency
            }
        return scores.entries
            .sortedByDescending { it.value }
            .take(maxCandidates)
            .map { (word, score) -> Suggestion(word, score = score, pinned = false) }
    }

    /**
     * Takes the learned count out of the stored bigram frequency and adds the log-scaled boost
     * instead. Stored 100 with 10 recent learned uses gives 90 + ln(11)*250/ln(51)*1.5, about
     * 318.7.
     */
    private fun rankingBigramFrequency(previousWord: String, word: String): Double {
        val bigramFrequency = store.bigramFrequency(previousWord, word)
        val learned = store.learnedBigramWithTimestamp(previousWord, word) ?: LearnedNgram(0L, 0L)
        return (bigramFrequency - learned.count).toDouble() + learnedBoost(learned.count, learned.lastTouched, 250.0)
    }

    // Log-scaled boost for learned usage, raised by half when used within the last two weeks.
    private fun learnedBoost(count: Long, lastTouched: Long, weight: Double): Double {
        val currentTime = now()
        // Zero or negative counts add nothing.
        if (count <= 0L) return 0.0
        // Count 50 gives exactly weight, because ln(51)/ln(51) = 1. Count 1 gives about 0.18 of
        // weight.
        val boost = ln(count + 1.0) * weight / ln(51.0)
        val age = currentTime - lastTouched
        // A timestamp in the future gives a negative age, which gets no recency bonus.
        return if (age in 0L..1_209_600_000L) boost * 1.5 else boost
    }

    /**
     * Unigram: the base frequency, with any learned frequency replaced by a boost of weight 5000.
     * With a previous word, the score also adds a learned trigram boost times 10 when one exists.
     * Otherwise it adds the bigram ranking times 10, times 0.4 more when priorWord is given.
     */
    private fun score(
        baseScore: Long,
        word: String,
        previousWord: String?,
        priorWord: String?,
    ): Double {
        val learned = store.learnedFrequencyOf(word)
        val unigram = if (learned == null) {
            baseScore.toDouble()
        } else {
            (baseScore - learned.frequency).toDouble() + learnedBoost(learned.frequency, learned.lastTouched, 5000.0)
        }
        if (previousWord == null) return unigram
        if (priorWord != null) {
            val trigram = store.learnedTrigramWithTimestamp(priorWord, previousWord, word)
            if (trigram != null && trigram.count > 0L) {
                return learnedBoost(trigram.count, trigram.lastTouched, 250.0) * 10.0 + unigram
            }
            return rankingBigramFrequency(previousWord, word) * 10.0 * 0.4 + unigram
        }
        return rankingBigramFrequency(previousWord, word) * 10.0 + unigram
    }

    /**
     * The distance is clamped to 0..4. Shorter entries get factor 1, and the smallest factor is
     * 0.3^4 = 0.0081.
     */
    private fun scoreWithPrefixDistance(
        word: String,
        baseScore: Long,
        previousWord: String?,
        priorWord: String?,
        prefixDistance: Int,
    ): Double = 0.3.pow(prefixDistance.coerceIn(0, 4)) * score(baseScore, word, previousWord, priorWord)

    /**
     * Returns null for inputs under two letters and for all-uppercase inputs. Among candidates
     * within maxCost, the CandidateCost ordering picks one, which must then pass the known-word or
     * confidence gates.
     */
    private fun bestCorrection(
        currentWord: String,
        maxCost: Int,
        previousWord: String?,
    ): CandidateCost? {
        val lower = currentWord.lowercase(Locale.ROOT)
        if (lower.length < 2) return null
        if (currentWord.length >= 2 && currentWord.all { it.isUpperCase() }) return null
        val folded = diacriticFolding.fold(lower)
        val best = store.correctionCandidates(lower, candidateFirstChars(lower))
            .asSequence()
            .filter { candidate ->
                val candidateLower = candidate.lowercase(Locale.ROOT)
                candidateLower != lower && !store.isBlacklisted(candidate)
            }
            .mapNotNull { candidate ->
                val candidateLower = candidate.lowercase(Locale.ROOT)
                // Cost is measured on folded forms. literalCost uses the unfolded lowercase forms
                // with the same weights (same letter 0, adjacent key 1, other 2), so among equal
                // costs the candidate closer to the typed diacritics wins.
                val cost = correctionCost(folded, maxCost, candidateLower)
                if (cost > maxCost) return@mapNotNull null
                val entry = store.entryOf(candidate)
                CandidateCost(
                    candidate = candidate,
                    cost = cost,
                    literalCost = weightedDistance(
                        lower,
                        candidate.lowercase(Locale.ROOT),
                        1048576,
                    ) { a: Char, b: Char -> if (a == b) 0 else if (keyboardProximity.adjacent(a, b)) 1 else 2 },
                    score = score(
                        entry?.frequency ?: store.frequencyOf(candidate),
                        candidate,
                        previousWord,
                        null,
                    ),
                )
            }
            .minWithOrNull(
                compareBy<CandidateCost>({ it.cost }, { it.literalCost }, { -it.score }),
            ) ?: return null

        // A known word is replaced only by a cost-1 candidate that shouldOverrideKnownWord allows.
        if (isKnownWord(lower)) {
            if (best.cost > 1 || !shouldOverrideKnownWord(lower, best.candidate)) {
                return null
            }
        } else {
            // An unknown word that the language rules accept as a plausible verb or comparative
            // form of a known word is left as typed.
            if (languageRules.isPlausibleVerbInflection(lower, ::isKnownWord)) return null
            if (languageRules.isPlausibleAdjectiveComparative(lower, ::isPlausiblePositiveStem)) return null
            val confidence = candidateConfidence(
                best.cost,
                lower,
                best.candidate,
                best.candidate.lowercase(Locale.ROOT),
            )
            // Unknown words need confidence at or above autoApplyThreshold, which is stricter than
            // the chip threshold used for offered corrections.
            if (confidence < aggressiveness.autoApplyThreshold) return null
        }
        return best
    }

    private fun isPlausiblePositiveStem(stem: String): Boolean = isKnownWord(stem)

    /**
     * Confidence is the frequency factor, times 0.85 at cost 2. It is capped at 0.55 when the
     * prefix shifts away and at 0.72 when the input ends in a digit. For example, a factor of 0.9
     * at cost 2 gives 0.765, and a trailing digit lowers that to 0.72.
     */
    private fun candidateConfidence(
        cost: Int,
        currentWord: String,
        candidate: String,
        candidateLower: String,
    ): Double {
        val entry = store.entryOf(candidate)
        val frequency = entry?.frequency ?: store.frequencyOf(candidate)
        // Unknown parts of speech count as noun-like.
        val isNoun = entry?.partsOfSpeech?.any { it == PartOfSpeech.NOUN || it == PartOfSpeech.PROPER_NOUN } ?: true
        val endsWithDigit = currentWord.isNotEmpty() && currentWord.last().isDigit()
        val prefixShiftsAway = CorrectionConfidence.prefixShiftsAway(currentWord, candidateLower)
        val costFactor = if (cost <= 1) 1.0 else 0.85
        var confidence = CorrectionConfidence.frequencyFactor(frequency, isNoun) * costFactor
        if (prefixShiftsAway) {
            confidence = minOf(confidence, 0.55)
        }
        return if (endsWithDigit) minOf(confidence, 0.72) else confidence
    }

    // A lowercase non-noun one edit away that competes with a noun-only token.
    private fun competingLowercaseWord(token: String): String? {
        // Needs at least two letters and skips all-uppercase tokens, the same guards
        // bestCorrection uses.
        val lower = token.lowercase(Locale.ROOT)
        if (lower.length < 2) return null
        if (token.length >= 2 && token.all { it.isUpperCase() }) return null
        // A memo hit returns the cached answer, including a cached null.
        competitorMemo?.takeIf { it.token == lower }?.let { return it.competitor }
        var competitor: String? = null
        val partsOfSpeech = store.partsOfSpeech(lower)
        if (partsOfSpeech.isNotEmpty() &&
            partsOfSpeech.all { it == PartOfSpeech.NOUN || it == PartOfSpeech.PROPER_NOUN }
        ) {
            val folded = diacriticFolding.fold(lower)
            var bestFrequency = 0L
            for (candidate in store.correctionCandidates(lower, candidateFirstChars(lower))) {
                val candidateLower = candidate.lowercase(Locale.ROOT)
                // Only candidates one unit of cost away, by folded weighted distance, can compete.
                if (candidateLower == lower || store.isBlacklisted(candidate) ||
                    correctionCost(folded, 1, candidateLower) > 1
                ) {
                    continue
                }
                // Candidates without an entry are skipped. Candidates with an empty
                // parts-of-speech list are kept, since they are not noun-only.
                val entry = store.entryOf(candidate) ?: continue
                val candidatePartsOfSpeech = entry.partsOfSpeech
                if (candidatePartsOfSpeech.isNotEmpty() &&
                    candidatePartsOfSpeech.all { it == PartOfSpeech.NOUN || it == PartOfSpeech.PROPER_NOUN }
                ) {
                    continue
                }
                val confidence = CorrectionConfidence.forKnownWordOverride(
                    store.frequencyOf(lower),
                    entry.frequency,
                    CorrectionConfidence.prefixShiftsAway(lower, candidateLower),
                )
                // Among candidates that clear chipOfferThreshold, the one with the highest
                // frequency wins. A tie keeps the first found.
                if (confidence >= aggressiveness.chipOfferThreshold && entry.frequency > bestFrequency) {
                    bestFrequency = entry.frequency
                    competitor = candidate
                }
            }
        }
        // The memo is written for every lookup that passes the guards, even when the token is not
        // noun-only, so the next call with the same token does no store work.
        competitorMemo = CompetitorMemo(lower, competitor)
        return competitor
    }

    private fun compoundCandidate(currentWord: String, previousWord: String?): String? {
        // Known words are never split.
        if (isKnownWord(currentWord)) return null
        // The first part must be a known noun. The rest is used as is when known, otherwise
        // replaced by a cost-1 correction that passes the bestCorrection gates.
        val split = languageRules.splitCompound(
            currentWord,
            { candidate ->
                isKnownWord(candidate) &&
                    store.partsOfSpeech(candidate).contains(PartOfSpeech.NOUN)
            },
            { rest ->
                if (isKnownWord(rest)) {
                    rest
                } else {
                    bestCorrection(rest, 1, previousWord)?.candidate
                }
            },
        ) ?: return null
        // The first part is titlecased and joined to the rest through split.fugenElement.
        val firstPart = split.firstPart.replaceFirstChar { it.titlecase(Locale.ROOT) }
        return firstPart + split.fugenElement + split.rest
    }

    /**
     * The candidate is folded here, and the caller passes an already folded input. Substituting a
     * neighbouring key costs 1 and any other letter 2.
     */
    private fun correctionCost(
        foldedCurrent: String,
        maxCost: Int,
        candidateLower: String,
    ): Int = weightedDistance(
        foldedCurrent,
        diacriticFolding.fold(candidateLower),
        maxCost,
    ) { a: Char, b: Char -> if (a == b) 0 else if (keyboardProximity.adjacent(a, b)) 1 else 2 }

    private fun candidateFirstChars(currentWord: String): Set<Char> {
        // Empty input gives an empty set.
        val first = currentWord.firstOrNull() ?: return emptySet()
        val chars = HashSet<Char>()
        chars.add(first)
        chars.addAll(keyboardProximity.neighboursOf(first))
        chars.addAll(diacriticFolding.variantsOf(first))
        return chars
    }

    companion object {
        /**
         * Only these consonants are doubled. Vowels and all other letters are never doubled.
         */
        private val DOUBLING_ELIGIBLE_CONSONANTS = setOf('b', 'd', 'f', 'g', 'k', 'l', 'm', 'n', 'p', 'r', 's', 't')
    }
}
