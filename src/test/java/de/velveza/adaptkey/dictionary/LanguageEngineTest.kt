/*
 * Tests LanguageEngine built over tiny word and bigram lists written inline, so each test sees
 * only the words it names. The cases cover completion order, neighbour-key correction, pinned
 * continuations, German umlauts and compounds, diacritic folding, bundled confusables,
 * aggressiveness thresholds, token split and merge, capitalisation and GermanLanguageRules.
 * engine() turns space-separated lines into tab-separated ones and streams them chunk by chunk
 * through DictionaryAssetParser into the store's bulk imports before wrapping the store.
 */
package de.velveza.adaptkey.dictionary

import de.velveza.adaptkey.capitalisation.CapitalisationContext
import de.velveza.adaptkey.capitalisation.CapsMode
import de.velveza.adaptkey.language.GermanLanguageRules
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.suggestion.DataDiacriticFolding
import de.velveza.adaptkey.suggestion.DiacriticFolding
import de.velveza.adaptkey.suggestion.NoOpDiacriticFolding
import de.velveza.adaptkey.suggestion.Umlaut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguageEngineTest {
    // Seeds a store the way DictionaryLoader.seed does, from "word count POS" and "first second count" lines.
    private fun engine(
        language: Language,
        words: String,
        bigrams: String = "",
        level: AutocorrectAggressiveness = AutocorrectAggressiveness.BALANCED,
        folding: DiacriticFolding = if (language == Language.GERMAN) Umlaut else NoOpDiacriticFolding,
    ): LanguageEngine {
        // The database name joins language code and level, so the two engines of the thresholds
        // test get separate databases.
        val store = SqliteDictionaryStore(RuntimeEnvironment.getApplication(), "${language.code}-$level.db")
        // Each space becomes a tab, so an inline word can never contain a space.
        DictionaryAssetParser.forEachWordChunk(words.replace(' ', '\t').reader()) { store.bulkImport(it, emptyList()) }
        DictionaryAssetParser.forEachBigramChunk(bigrams.replace(' ', '\t').reader(), store::bulkImportBigrams)
        return LanguageEngine(language, store, folding, 8, level)
    }

    private val english = "the 5000 OTHER\nhouse 1000 NOUN\nhour 250 NOUN\nhound 40 NOUN\nhow 900 OTHER\nhotel 20 NOUN"
    /**
     * "daß" is listed next to "dass" so that seeding marks it as a confusable (see
     * bundledConfusablesAreBlacklistedAndSkipped).
     */
    private val german = "Haus 500 NOUN\nTür 300 NOUN\nHäuser 100 NOUN\ndass 5000 OTHER\ndaß 300 OTHER"

    /**
     * Asks for the bar with no third argument and a cancel check that never fires, and keeps only
     * the words.
     */
    private fun LanguageEngine.words(input: String, previous: String? = null) =
        suggestions.suggestionsFor(input, previous, null, true) { false }.map { it.word }

    @Test
    fun prefixListsCompletionsByFrequencyAndHasObviousCandidateAgrees() {
        val en = engine(Language.ENGLISH, english)
        // house 1000, hour 250 and hound 40 are the only "hou" words, ranked by count; "how" and
        // "hotel" do not match the prefix.
        assertEquals(listOf("house", "hour", "hound"), en.words("hou").take(3))
        assertTrue(en.suggestions.hasObviousCandidate("hou", null, null))
        assertFalse(en.suggestions.hasObviousCandidate("qqqq", null, null))
    }

    @Test
    fun neighbourKeyTypoIsCorrected() {
        // "jouse" differs from "house" only in its first letter, where 'j' stands in for 'h'.
        assertEquals("house", engine(Language.ENGLISH, english).words("jouse").first())
    }

    @Test
    fun continuationsComeFirstAndPinned() {
        val en = engine(Language.ENGLISH, english, "the hotel 80\nthe house 10")
        val bar = en.suggestions.suggestionsFor("ho", "the", null, true) { false }
        // Bigram continuations of "the" come first and pinned, ordered by bigram count (hotel 80,
        // house 10). "how" follows unpinned despite its higher unigram count.
        assertEquals(listOf("hotel" to true, "house" to true, "how" to false), bar.take(3).map { it.word to it.pinned })
    }

    @Test
    fun germanFindsUmlautsAndOffersUnknownCompoundsCapitalised() {
        val de = engine(Language.GERMAN, german)
        // Umlaut folding maps the typed "a" onto "ä", so "hauser" reaches "Häuser".
        assertEquals("Häuser", de.words("hauser").first())
        // "Haustür" is in no list; it is built from the nouns Haus and Tür and offered
        // capitalised.
        assertEquals("Haustür", de.words("haustür").first())
    }

    @Test
    fun foldingFromDiacriticsDataFindsAccents() {
        val fr = engine(Language.FRENCH, "café 100 NOUN", folding = DataDiacriticFolding(mapOf('e' to listOf('é', 'è'))))
        // The folding data lets a typed 'e' match 'é' or 'è', so "cafe" finds only "café".
        assertEquals(listOf("café"), fr.words("cafe"))
    }

    @Test
    fun bundledConfusablesAreBlacklistedAndSkipped() {
        val de = engine(Language.GERMAN, german)
        // Seeding alone blacklists "daß" as CONFUSABLE with origin BUNDLED_SEED, and typing "dass"
        // then offers only "dass".
        assertEquals(BlacklistCategory.CONFUSABLE, de.store.blacklistCategory("daß"))
        assertEquals(BlacklistOrigin.BUNDLED_SEED, de.store.blacklistEntry("daß")?.origin)
        assertEquals(listOf("dass"), de.words("dass"))
    }

    @Test
    fun thresholdsFollowTheAggressiveness() {
        val words = "tehn 10\nthen 1000\nhotel 5"
        val balanced = engine(Language.ENGLISH, words)
        val aggressive = engine(Language.ENGLISH, words, level = AutocorrectAggressiveness.AGGRESSIVE)
        // A ratio of 100 gives an override confidence of 0.74, a cost-2 correction of a count-5 word 0.43.
        assertFalse(balanced.suggestions.shouldOverrideKnownWord("tehn", "then"))
        assertTrue(aggressive.suggestions.shouldOverrideKnownWord("tehn", "then"))
        // At BALANCED "hotl" yields no suggestion at all; AGGRESSIVE accepts the correction to
        // "hotel".
        assertEquals(emptyList<String>(), balanced.words("hotl"))
        assertEquals(listOf("hotel"), aggressive.words("hotl"))
    }

    @Test
    fun tokenRepairSplitsRunTogetherWordsAndMergesASurplusSpace() {
        val en = engine(Language.ENGLISH, english, "new york 5")
        // trySplit breaks "thehouse" into "the" and "house", while split under AutoSplitMode.OFF
        // gives null.
        assertEquals(listOf("the", "house"), en.tokenRepair.trySplit("thehouse", emptySet(), null) { false }?.let { listOf(it.resolvedLeft, it.resolvedRight) })
        assertNull(en.split("thehouse", emptySet(), null, AutoSplitMode.OFF) { false })
        // tryMerge joins the typed 'h' with "ouse" into the known "house" when there is no
        // previous word.
        assertEquals("house", en.tokenRepair.tryMerge(null, 'h', "ouse"))
        // "york" is no known word, only a common follower of "new".
        assertNull(en.merge("new", 'y', "ork", AutoMergeAggressiveness.CONSERVATIVE))
        assertEquals("york", en.merge("new", 'y', "ork", AutoMergeAggressiveness.AGGRESSIVE))
    }

    @Test
    fun cancelledSplitReturnsTheBestSoFar() {
        val en = engine(Language.ENGLISH, english)
        // 'x' of the space-bar row stands for the space; cancelled before the plain splits.
        var probes = 0
        // probes++ > 0 is false only on the first check, so one probe runs before cancellation.
        // Cancelling on the very first check returns null.
        assertEquals("house", en.tokenRepair.trySplit("thexhouse", emptySet(), null) { probes++ > 0 }?.resolvedRight)
        assertNull(en.tokenRepair.trySplit("thexhouse", emptySet(), null) { true })
    }

    @Test
    fun capitalisation() {
        val context = CapitalisationContext(CapsMode.SENTENCES)
        val en = engine(Language.ENGLISH, english).capitalisation
        // "NASA" stays in capitals, the German "haus" takes the capital stored as "Haus", and
        // Turkish capitalises i to the dotted İ even with an empty word list.
        assertEquals("The", en.capitalise("the", context, true, true, null))
        assertEquals("NASA", en.capitalise("NASA", context, false, true, null))
        assertEquals("Haus", engine(Language.GERMAN, german).capitalisation.capitalise("haus", context, false, true, null))
        assertEquals("İstanbul", engine(Language.TURKISH, "").capitalisation.capitalise("istanbul", context, true, true, null))
    }

    @Test
    fun germanRules() {
        val rules = GermanLanguageRules
        // The compound splits into "arbeit", the linking "s" and "zimmer", accepted by the two
        // given lookups.
        assertEquals(
            CompoundSplit.Result("arbeit", "s", "zimmer"),
            rules.splitCompound("arbeitszimmer", { it == "arbeit" }, { it.takeIf { it == "zimmer" } }),
        )
        assertTrue(rules.blocksAsSplitPrefix("ge", 40))
        assertFalse(rules.blocksAsSplitPrefix("um", 4000))
        // The second argument alone decides here: "an" blocks as a compound prefix when it is true
        // and not when it is false.
        assertTrue(rules.blocksAsCompoundPrefix("an", true))
        assertFalse(rules.blocksAsCompoundPrefix("an", false))
        assertTrue(rules.blocksAsFeminineAgentException("in", "lehrer", true))
        assertTrue(rules.isPlausibleVerbInflection("fahrenden") { it == "fahren" })
        assertTrue(rules.isPlausibleVerbInflection("fahrte") { it == "fahren" })
        // The superlative of a known base passes, while the base form itself is not taken as a
        // comparative.
        assertTrue(rules.isPlausibleAdjectiveComparative("schnellsten") { it == "schnell" })
        assertFalse(rules.isPlausibleAdjectiveComparative("schnell") { it == "schnell" })
    }
}
