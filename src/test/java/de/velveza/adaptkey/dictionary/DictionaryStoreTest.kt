/*
 * Tests SqliteDictionaryStore as DictionaryLoader opens it on the Robolectric application. It
 * covers seeding English from bundled assets and language packs from files under filesDir, prefix,
 * bigram and part-of-speech lookups, learning and unlearning, blacklisting, and the expiry of
 * learned and pending entries. Each load() opens fresh stores for every loaded language and
 * records them so the @After hook closes them. Tests read and alter the meta and words tables
 * through the store's db to make seeding visible. pack() writes a pack directory and registers its
 * version with CharNgrams, which must happen before the next load.
 */
package de.velveza.adaptkey.dictionary

import android.content.Context
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DictionaryStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every store any load() opened in the current test, closed afterwards.
     */
    private val opened = ArrayList<SqliteDictionaryStore>()

    /**
     * Each call goes through DictionaryLoader again, so it re-runs whatever seeding the loader
     * decides on.
     */
    private fun load() = DictionaryLoader.loadStores(context).also { opened += it.values }

    private fun english() = load().getValue(Language.ENGLISH)

    /**
     * Returns the meta value for key, or null when no row has that key.
     */
    private fun meta(store: SqliteDictionaryStore, key: String) =
        store.db.rawQuery("SELECT value FROM meta WHERE key = ?", arrayOf(key)).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * A null dict writes no dict.tsv, giving an installed version with no word file.
     */
    private fun pack(language: Language, version: Int, dict: String?) {
        val dir = File(context.filesDir, "language_packs/${language.code}").apply { mkdirs() }
        if (dict != null) File(dir, "dict.tsv").writeText(dict)
        CharNgrams.addInstalled(context, language, version)
    }

    @After
    fun close() = opened.forEach { it.close() }

    @Test
    fun loadStoresSeedsEnglishFromAssetsOnceAndAgainWhenOutdated() {
        val first = english()
        assertTrue(first.isBundledWord("house"))
        assertEquals("3", meta(first, "bundled_version"))
        // The row deleted here stays deleted on the next load, because the stored bundled_version
        // still matches.
        first.db.delete("words", "wkey = ?", arrayOf("house"))
        assertFalse(english().isBundledWord("house"))
        // Lowering bundled_version to 2 makes the next load seed the assets again, which brings
        // "house" back.
        first.db.execSQL("UPDATE meta SET value = '2' WHERE key = 'bundled_version'")
        assertTrue(english().isBundledWord("house"))
    }

    @Test
    fun knowsCommonWordsWithPartsOfSpeechCasingAndLemma() {
        val store = english()
        for (word in listOf("the", "is", "of", "hello", "home", "hotel", "hour")) assertTrue(word, store.isKnownWord(word))
        assertTrue(PartOfSpeech.NOUN in store.partsOfSpeech("house"))
        assertEquals(setOf(PartOfSpeech.VERB), store.partsOfSpeech("is"))
        assertEquals("be", store.entryOf("is")?.lemma)
        assertEquals("I", store.bundledCasingOf("i"))
        assertNull(store.learnedCasingOf("i"))
    }

    @Test
    fun unigramsByPrefixListsMostFrequentFirst() {
        val store = english()
        // The first argument is the limit: five words starting with "ho", in descending frequency.
        val ho = store.unigramsByPrefix(5, "ho")
        assertEquals(5, ho.size)
        assertTrue(ho.all { it.word.startsWith("ho") })
        assertEquals(ho.sortedByDescending { it.frequency }, ho)
        assertEquals("house", store.unigramsByPrefix(5, "hous").first().word)
        // The test expects candidates whose first letter, ignoring case, is in the given set, and
        // whose length lies in 2..6 around the four letters of "hous".
        val pool = store.correctionCandidates("hous", setOf('h', 'j'))
        assertTrue("house" in pool && "hello" in pool && "John" in pool)
        assertTrue(pool.all { it[0].lowercaseChar() in "hj" && it.length in 2..6 })
    }

    @Test
    fun nextWordsGivesBigramContinuationsAndLearnedContextCounts() {
        val store = english()
        val next = store.nextWords(3, "of")
        assertEquals(3, next.size)
        assertEquals("the", next.first())
        val bundled = store.bigramFrequency("of", "the")
        // The same trigram learned twice counts 2. A null first word below adds only to the
        // bigram, raising the bundled count by one.
        store.learnContext("out", "of", "hotel")
        store.learnContext("out", "of", "hotel")
        assertEquals(2L, store.learnedTrigramWithTimestamp("out", "of", "hotel")?.count)
        assertEquals(listOf("hotel"), store.nextWordsTrigram("out", 3, "of"))
        store.learnContext(null, "of", "the")
        assertEquals(bundled + 1, store.bigramFrequency("of", "the"))
        // Learned bigram lookups ignore case.
        assertEquals(1L, store.learnedBigramWithTimestamp("Of", "The")?.count)
        // Each unlearn takes one from the count; at zero the trigram is gone and the lookup
        // returns null.
        store.unlearn("out", "of", "hotel")
        assertEquals(1L, store.learnedTrigramWithTimestamp("out", "of", "hotel")?.count)
        store.unlearn("out", "of", "hotel")
        assertNull(store.learnedTrigramWithTimestamp("out", "of", "hotel"))
    }

    @Test
    fun learningMakesAWordKnownAndForgetRemovesIt() {
        val store = english()
        val before = System.currentTimeMillis()
        // Two learns in different casing give count 2. The entry keeps the first casing,
        // "Zorblat", and the union of both parts of speech.
        store.learn("Zorblat", null, category = PartOfSpeech.NOUN)
        store.learn("zorblat", "zorb", category = PartOfSpeech.VERB)
        assertTrue(store.isKnownWord("zorblat"))
        assertEquals(2L, store.frequencyOf("ZORBLAT"))
        val entry = store.learnedWordsWithTimestamp().single()
        assertEquals("Zorblat", entry.word)
        assertEquals(setOf(PartOfSpeech.NOUN, PartOfSpeech.VERB), entry.partsOfSpeech)
        assertTrue(entry.lastTouched in before..System.currentTimeMillis())
        assertEquals("Zorblat", store.unigramsByPrefix(3, "zor").single().word)
        // Learning a bundled word adds one to its frequency and also lists it among the learned
        // words, as the last assertion shows.
        val bundled = store.frequencyOf("house")
        store.learn("house", null, category = null)
        assertEquals(bundled + 1, store.frequencyOf("house"))
        // forget removes the learned word entirely (frequency 0) and leaves the learned "house" in
        // place.
        store.forget("Zorblat")
        assertFalse(store.isKnownWord("zorblat"))
        assertEquals(0L, store.frequencyOf("zorblat"))
        assertEquals(listOf("house"), store.learnedWordsWithTimestamp().map { it.word })
    }

    @Test
    fun blacklistingRecordsOriginAndTimeAndPendingMarksExpire() {
        val store = english()
        // The entry keeps the casing and timestamp it was given, while lookups by "hotel" or
        // "HOTEL" still find it.
        store.blacklist("Hotel", BlacklistCategory.USER, BlacklistOrigin.ESCALATION, 1234L)
        assertTrue(store.isBlacklisted("hotel"))
        assertEquals(BlacklistEntry("Hotel", BlacklistCategory.USER, BlacklistOrigin.ESCALATION, 1234L), store.blacklistEntry("HOTEL"))
        assertNull(store.blacklistEntry("house"))
        val now = System.currentTimeMillis()
        // Marked ten days ago, "Zorb" is the one mark that a seven-day expiry at now removes;
        // "Quux", marked at now, stays until it is cleared.
        store.markPendingBlacklist("Zorb", now - 10 * DAY)
        store.markPendingBlacklist("Quux", now)
        assertEquals(now, store.pendingBlacklistedSince("quux"))
        assertEquals(1, store.expirePendingBlacklist(7, now))
        assertNull(store.pendingBlacklistedSince("zorb"))
        store.clearPendingBlacklist("Quux")
        assertNull(store.pendingBlacklistedSince("quux"))
    }

    @Test
    fun learnedWordsExpireAfterTheWindowUnlessNever() {
        val store = english()
        val now = System.currentTimeMillis()
        // "Stale" is 200 days old and "fresh" one day old. NEVER removes neither, and DAYS_180
        // removes only "Stale".
        store.putWord("learned", "Stale", 3L, emptySet(), now - 200 * DAY, null)
        store.putWord("learned", "fresh", 1L, emptySet(), now - DAY, null)
        assertEquals(0, store.expireLearnedWords(LearnedWordExpiryWindow.NEVER, now))
        assertEquals(1, store.expireLearnedWords(LearnedWordExpiryWindow.DAYS_180, now))
        assertEquals(listOf("fresh"), store.learnedWordsWithTimestamp().map { it.word })
    }

    @Test
    fun packLanguageIsReseededWhenItsInstalledVersionRises() {
        // The German pack at version 1 seeds "Haus" and the das/Haus bigram, which is looked up as
        // "das", "haus" with count 7.
        pack(Language.GERMAN, 1, "Haus\t500\tNOUN\n")
        File(context.filesDir, "language_packs/de/bigram.tsv").writeText("das\tHaus\t7\n")
        val first = load().getValue(Language.GERMAN)
        assertEquals("Haus", first.bundledCasingOf("haus"))
        assertEquals(7L, first.bigramFrequency("das", "haus"))
        // A new word file under the same version 1 is not seeded, so "haus" is still there. Only
        // version 2 replaces the words and records the new version in meta.
        pack(Language.GERMAN, 1, "Hund\t300\tNOUN\n")
        assertTrue(load().getValue(Language.GERMAN).isBundledWord("haus"))
        pack(Language.GERMAN, 2, "Hund\t300\tNOUN\n")
        val updated = load().getValue(Language.GERMAN)
        assertTrue(updated.isBundledWord("hund"))
        assertFalse(updated.isBundledWord("haus"))
        assertEquals("2", meta(updated, "installed_pack_version"))
    }

    @Test
    fun missingPackFilesSeedNothing() {
        // A French pack at version 4 with no files yields English then French. The French store is
        // empty but still records version 4.
        pack(Language.FRENCH, 4, null)
        val stores = load()
        assertEquals(listOf(Language.ENGLISH, Language.FRENCH), stores.keys.toList())
        val french = stores.getValue(Language.FRENCH)
        assertTrue(french.unigramsByPrefix(5, "").isEmpty())
        assertEquals("4", meta(french, "installed_pack_version"))
    }

    @Test
    fun oneTimeCleanupsRunOnce() {
        // Opens the English database directly, bypassing the loader, to write a learned word and a
        // learned bigram. The first loader open clears both; the same entries written after that
        // survive the next load, so the cleanup runs once.
        SqliteDictionaryStore(context, DictionaryLoader.databaseName(Language.ENGLISH)).apply {
            learn("house", null, category = null)
            learnContext(null, "mein", "kampf")
            close()
        }
        val store = english()
        assertTrue(store.learnedWordsWithTimestamp().isEmpty())
        assertEquals(0L, store.bigramFrequency("mein", "kampf"))
        store.learn("house", null, category = null)
        store.learnContext(null, "mein", "kampf")
        val again = english()
        assertEquals(1, again.learnedWordsWithTimestamp().size)
        assertEquals(1L, again.bigramFrequency("mein", "kampf"))
    }

    private companion object {
        /**
         * Milliseconds in one day: 24 × 60 × 60 × 1000.
         */
        const val DAY = 86_400_000L
    }
}
