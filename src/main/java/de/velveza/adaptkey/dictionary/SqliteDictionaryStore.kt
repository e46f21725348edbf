/*
 * Stores one language's dictionary. Every word or n-gram key passes through keyOf, which
 * lowercases with Locale.ROOT, so lookups ignore case while the `word` column keeps a spelling.
 * Reads that need both sources combine bundled and learned rows, either by two lookups (entryOf)
 * or through the MERGED subquery, which adds learned counts to bundled ones. A re-seed needs
 * resetBundledWords before bulkImport and bulkImportBigrams, because those inserts ignore keys
 * already present and would otherwise keep the old rows. Typing feeds learn and learnContext,
 * which unlearn and forget take back, and changes spanning several statements run inside
 * inTransaction.
 */
package de.velveza.adaptkey.dictionary

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Locale

/**
 * [DictionaryStore] in one SQLite database per language. Rows are keyed by `wkey`, the lowercased
 * word; `word` keeps its casing. `words`, `bigrams` and `trigrams` hold the bundled or pack
 * dictionary (replaced by a re-seed), `learned`, `learned_bigrams` and `learned_trigrams` what
 * the user typed, with `last_touched` in milliseconds; `blacklist` and `pending_blacklist` the
 * blacklist decisions and marks; `meta` the seeded versions and the one-time cleanup flags.
 * Parts of speech are stored in `pos` as [PartOfSpeech.label] joined by commas.
 */
class SqliteDictionaryStore(context: Context, name: String) : DictionaryStore {

    /**
     * onCreate runs only when the database file does not exist yet and creates every table in
     * SCHEMA; an existing file is opened as it is.
     */
    private val helper = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            for (statement in SCHEMA) db.execSQL(statement)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * The database is opened eagerly, so constructing the store creates or opens the file, and a
     * database that cannot be opened for writing makes the constructor throw.
     */
    val db: SQLiteDatabase = helper.writableDatabase

    /**
     * The db field still refers to the database after close, so calls made afterwards fail.
     */
    fun close() = helper.close()

    // --- Seeding (DictionaryLoader) ---

    /** Records that the bundled rows are of the version the loader expects. */
    fun setBundledContentVersion() = putMeta("bundled_version", BUNDLED_VERSION.toString())

    /** Records the pack version the bundled rows were seeded from. */
    fun setInstalledPackVersion(version: Int) = putMeta("installed_pack_version", version.toString())

    /** Drops the seeded words and n-grams; learned rows and the blacklist stay. */
    fun resetBundledWords() = inTransaction {
        // The three deletes share one transaction, so a failure part way leaves all seeded tables
        // as they were.
        db.delete("words", null, null)
        db.delete("bigrams", null, null)
        db.delete("trigrams", null, null)
    }

    /** Adds seeded words and trigrams; for a key already present the first row stays. */
    fun bulkImport(words: List<WordEntry>, trigrams: List<TrigramEntry>) = inTransaction {
        // The statement is compiled once and reused for every row. Its bindings persist between
        // executions, which is why every parameter, the lemma included, is bound again for each
        // word.
        val insertWord = db.compileStatement(
            "INSERT OR IGNORE INTO words (wkey, word, freq, pos, lemma) VALUES (?, ?, ?, ?, ?)"
        )
        for (entry in words) {
            // Keys are lowercased, so "Haus" and "haus" in one list share a key, and with OR
            // IGNORE the one that comes first is stored.
            insertWord.bindString(1, keyOf(entry.word))
            insertWord.bindString(2, entry.word)
            insertWord.bindLong(3, entry.frequency)
            // An empty set is stored as "", which partsOfSpeechOf reads back as no parts of
            // speech.
            insertWord.bindString(4, labelsOf(entry.partsOfSpeech))
            if (entry.lemma == null) insertWord.bindNull(5) else insertWord.bindString(5, entry.lemma)
            insertWord.executeInsert()
        }
        val insertTrigram = db.compileStatement(
            "INSERT OR IGNORE INTO trigrams (prevprevkey, prevkey, wkey, count) VALUES (?, ?, ?, ?)"
        )
        for (trigram in trigrams) {
            // The context words are keyed like words, lowercased, so trigram lookups match
            // whatever casing was typed.
            insertTrigram.bindString(1, keyOf(trigram.previousPreviousWord))
            insertTrigram.bindString(2, keyOf(trigram.previousWord))
            insertTrigram.bindString(3, keyOf(trigram.word))
            insertTrigram.bindLong(4, trigram.count)
            insertTrigram.executeInsert()
        }
    }

    /** Adds seeded bigrams; for a pair already present the first row stays. */
    fun bulkImportBigrams(bigrams: List<DictionaryAssetParser.Bigram>) = inTransaction {
        val insert = db.compileStatement(
            "INSERT OR IGNORE INTO bigrams (prevkey, wkey, count) VALUES (?, ?, ?)"
        )
        // This follows the same pattern as bulkImport: one compiled statement, rebound for each
        // row, all in one transaction.
        for (bigram in bigrams) {
            insert.bindString(1, keyOf(bigram.previousWord))
            insert.bindString(2, keyOf(bigram.word))
            insert.bindLong(3, bigram.count)
            insert.executeInsert()
        }
    }

    // --- Rows of one table (screens) ---

    /** The row of [word] in `words` or `learned`, or null. */
    fun entryOfIn(table: String, word: String): WordEntry? =
        db.rawQuery("SELECT word, freq, pos, lemma FROM $table WHERE wkey = ?", arrayOf(keyOf(word))).use {
            // The table name is placed into the SQL text, so only `words` or `learned` fit; wkey
            // is their primary key, so at most one row matches.
            if (it.moveToFirst()) entryAt(it) else null
        }

    /** Writes the row of [word] into `words` or `learned`, replacing the row of its key. */
    fun putWord(
        table: String,
        word: String,
        frequency: Long,
        partsOfSpeech: Set<PartOfSpeech>,
        lastTouched: Long,
        lemma: String?,
    ) {
        val values = ContentValues().apply {
            put("wkey", keyOf(word))
            put("word", word)
            put("freq", frequency)
            put("pos", labelsOf(partsOfSpeech))
            put("lemma", lemma)
            put("last_touched", lastTouched)
        }
        // CONFLICT_REPLACE removes the row with the same key first, so the new spelling, frequency
        // and parts of speech replace the old ones instead of adding to them.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteLearnedWord(word: String) {
        // Only the word row goes; its learned n-grams stay, unlike with forget.
        db.delete("learned", "wkey = ?", arrayOf(keyOf(word)))
    }

    // --- Blacklist details (screens) ---

    internal fun blacklistEntry(word: String): BlacklistEntry? =
        db.rawQuery(
            "SELECT word, category, origin, added_at FROM blacklist WHERE wkey = ?", arrayOf(keyOf(word))
        ).use {
            // This return leaves the use block, which still closes the cursor.
            if (!it.moveToFirst()) return null
            // Category or origin text that names no constant falls back to USER or UNKNOWN, so an
            // entry is still produced.
            BlacklistEntry(
                it.getString(0),
                categoryOf(it.getString(1)) ?: BlacklistCategory.USER,
                BlacklistOrigin.entries.firstOrNull { origin -> origin.name == it.getString(2) } ?: BlacklistOrigin.UNKNOWN,
                it.getLong(3),
            )
        }

    fun blacklistCategory(word: String): BlacklistCategory? =
        db.rawQuery("SELECT category FROM blacklist WHERE wkey = ?", arrayOf(keyOf(word))).use {
            // Unlike blacklistEntry, an unrecognised category gives null here, the same result as
            // no entry.
            if (it.moveToFirst()) categoryOf(it.getString(0)) else null
        }

    // --- Backup (BackupFile) ---

    fun learnedBigrams() = rows("SELECT prevkey, wkey, count FROM learned_bigrams ORDER BY prevkey, wkey") {
        // The rows hold keys, not spellings, and are ordered by key, so repeated exports list them
        // the same way.
        DictionaryAssetParser.Bigram(it.getString(0), it.getString(1), it.getLong(2))
    }

    fun learnedTrigrams() = rows("SELECT prevprevkey, prevkey, wkey, count FROM learned_trigrams ORDER BY prevprevkey, prevkey, wkey") {
        TrigramEntry(it.getString(0), it.getString(1), it.getString(2), it.getLong(3))
    }

    /** The blacklist entries a backup holds: all but the bundled seeds ([BlacklistOrigin.BUNDLED_SEED]). */
    internal fun backedUpBlacklist() =
        rows("SELECT word FROM blacklist WHERE origin <> ? ORDER BY wkey", BlacklistOrigin.BUNDLED_SEED.name) {
            // Each selected word is read again through blacklistEntry, so the backup gets the same
            // fallbacks for an unknown category or origin; origin is compared as text with
            // BUNDLED_SEED's name.
            blacklistEntry(it.getString(0))!!
        }

    fun pendingBlacklist() = rows("SELECT wkey, since FROM pending_blacklist ORDER BY wkey") {
        PendingBlacklistEntry(it.getString(0), it.getLong(1))
    }

    /** Writes a learned bigram (two [words]) or trigram (three) with its [count], touched [now]. */
    fun putLearnedNgram(count: Long, now: Long, vararg words: String) {
        // Expects two or three words. takeLast picks the matching key columns: two words fill
        // prevkey and wkey, and three also fill prevprevkey.
        val values = ContentValues().apply {
            listOf("prevprevkey", "prevkey", "wkey").takeLast(words.size).forEachIndexed { i, column -> put(column, keyOf(words[i])) }
            put("count", count)
            put("last_touched", now)
        }
        // CONFLICT_REPLACE sets the count to the given count instead of adding to it, unlike
        // increment.
        db.insertWithOnConflict(if (words.size == 2) "learned_bigrams" else "learned_trigrams", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Each argument is bound as text, rows are mapped in cursor order, and use closes the cursor.
     */
    private fun <T> rows(sql: String, vararg args: String, row: (Cursor) -> T): ArrayList<T> =
        db.rawQuery(sql, args).use { c -> ArrayList<T>().apply { while (c.moveToNext()) add(row(c)) } }

    // --- Expiry sweeps ---

    /** Drops learned words not touched within [window]; returns how many went. */
    fun expireLearnedWords(window: LearnedWordExpiryWindow, nowMillis: Long): Int {
        // NEVER (0 days) keeps every learned word, and no query runs.
        if (window.days <= 0) return 0
        // days is an Int but DAY_MILLIS is a Long, so the product is a Long. DAYS_30 gives 30 ×
        // 86,400,000 = 2,592,000,000 ms, more than an Int can hold.
        val cutoff = nowMillis - window.days * DAY_MILLIS
        // The cutoff is passed as text, and SQLite applies the column's integer affinity to it, so
        // the comparison is numeric. A word touched exactly at the cutoff stays, because the test
        // is strict.
        return db.delete("learned", "last_touched < ?", arrayOf(cutoff.toString()))
    }

    /** Drops pending-blacklist marks older than [days]; returns how many went. */
    fun expirePendingBlacklist(days: Int, nowMillis: Long): Int {
        // With days 0 the cutoff is nowMillis itself, so every mark set before now is dropped.
        val cutoff = nowMillis - days * DAY_MILLIS
        return db.delete("pending_blacklist", "since < ?", arrayOf(cutoff.toString()))
    }

    // --- DictionaryStore ---

    override fun learn(casedWord: String, lemma: String?, partOfSpeech: String?, frequency: Long, pos: PartOfSpeech?) {
        // The read and the write are separate statements outside a transaction. Example: learned
        // "Haus" at frequency 2, then learning "haus" with frequency 1, leaves "Haus" at 3. Parts
        // of speech gather the stored ones, those parsed from partOfSpeech, and pos, with a null
        // pos left out. The touch time comes from the system clock.
        val existing = entryOfIn("learned", casedWord)
        // A word learned before keeps its casing, count and lemma; the count grows.
        putWord(
            "learned",
            existing?.word ?: casedWord,
            (existing?.frequency ?: 0L) + frequency,
            (existing?.partsOfSpeech ?: emptySet()) + partsOfSpeechOf(partOfSpeech) + listOfNotNull(pos),
            System.currentTimeMillis(),
            existing?.lemma ?: lemma,
        )
    }

    /** The word with bundled and learned counts added; the bundled spelling and lemma win. */
    override fun entryOf(word: String): WordEntry? {
        // Example: bundled 100 and learned 5 give 105; a word found in only one table comes back
        // as that table's row.
        val bundled = entryOfIn("words", word)
        val learned = entryOfIn("learned", word) ?: return bundled
        if (bundled == null) return learned
        return WordEntry(
            bundled.word,
            bundled.frequency + learned.frequency,
            bundled.partsOfSpeech + learned.partsOfSpeech,
            bundled.lemma ?: learned.lemma,
        )
    }

    /**
     * Both candidate lists come from the same pool query, so for equal arguments they are
     * identical.
     */
    override fun correctionCandidates(input: String, firstChars: Set<Char>): List<String> = pool(input, firstChars)

    override fun diacriticCandidates(input: String, firstChars: Set<Char>): List<String> = pool(input, firstChars)

    /**
     * Each table contributes through its own COALESCE, so a pair missing from one table counts 0
     * there, and a pair missing from both gives 0.
     */
    override fun bigramFrequency(w1: String, w2: String): Long = DatabaseUtils.longForQuery(
        db,
        "SELECT COALESCE((SELECT count FROM bigrams WHERE prevkey = ? AND wkey = ?), 0) + " +
            "COALESCE((SELECT count FROM learned_bigrams WHERE prevkey = ? AND wkey = ?), 0)",
        arrayOf(keyOf(w1), keyOf(w2), keyOf(w1), keyOf(w2)),
    )

    /**
     * Only the learned table is read, since bundled bigrams carry no timestamp.
     */
    override fun learnedBigramWithTimestamp(w1: String, w2: String): LearnedNgram? =
        db.rawQuery(
            "SELECT count, last_touched FROM learned_bigrams WHERE prevkey = ? AND wkey = ?",
            arrayOf(keyOf(w1), keyOf(w2)),
        ).use { if (it.moveToFirst()) LearnedNgram(it.getLong(0), it.getLong(1)) else null }

    override fun learnedTrigramWithTimestamp(w1: String, w2: String, w3: String): LearnedNgram? =
        db.rawQuery(
            "SELECT count, last_touched FROM learned_trigrams WHERE prevprevkey = ? AND prevkey = ? AND wkey = ?",
            arrayOf(keyOf(w1), keyOf(w2), keyOf(w3)),
        ).use { if (it.moveToFirst()) LearnedNgram(it.getLong(0), it.getLong(1)) else null }

    /**
     * UNION ALL keeps a follower found in both tables twice, so followers adds the counts: bundled
     * 4 and learned 2 rank it at 6.
     */
    override fun nextWords(limit: Int, lastWord: String): List<String> = followers(
        "SELECT wkey, count FROM bigrams WHERE prevkey = ? " +
            "UNION ALL SELECT wkey, count FROM learned_bigrams WHERE prevkey = ?",
        arrayOf(keyOf(lastWord), keyOf(lastWord)),
        limit,
    )

    /**
     * w1 is the word two back and w2 the word just before, matching prevprevkey and prevkey.
     */
    override fun nextWordsTrigram(w1: String, limit: Int, w2: String): List<String> = followers(
        "SELECT wkey, count FROM trigrams WHERE prevprevkey = ? AND prevkey = ? " +
            "UNION ALL SELECT wkey, count FROM learned_trigrams WHERE prevprevkey = ? AND prevkey = ?",
        arrayOf(keyOf(w1), keyOf(w2), keyOf(w1), keyOf(w2)),
        limit,
    )

    override fun unigramsByPrefix(limit: Int, prefix: String): List<WordEntry> {
        val key = keyOf(prefix)
        // Example: prefix "Ha" becomes key "ha" and the range runs from "ha" up to "hb", covering
        // every key starting with "ha". Frequency is the merged count, and ties go by key.
        return db.rawQuery(
            "SELECT word, freq, pos, lemma FROM ($MERGED) WHERE wkey >= ? AND wkey < ? " +
                "ORDER BY freq DESC, wkey LIMIT ?",
            arrayOf(key, prefixEnd(key), limit.toString()),
        ).use { c -> generateSequence { if (c.moveToNext()) entryAt(c) else null }.toList() }
    }

    override fun learnedHyphenCompoundsByPrefix(prefix: String): List<String> {
        val key = keyOf(prefix)
        // instr keeps only keys containing a hyphen, and the learned spelling with its casing is
        // returned.
        return db.rawQuery(
            "SELECT word FROM learned WHERE wkey >= ? AND wkey < ? AND instr(wkey, '-') > 0 ORDER BY freq DESC, wkey",
            arrayOf(key, prefixEnd(key)),
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    /**
     * Learned rows come ordered by key, and a NULL lemma comes back as null.
     */
    override fun learnedWordsWithTimestamp(): ArrayList<LearnedWordEntry> =
        db.rawQuery("SELECT word, freq, last_touched, pos, lemma FROM learned ORDER BY wkey", null).use { c ->
            val out = ArrayList<LearnedWordEntry>()
            while (c.moveToNext()) {
                out.add(
                    LearnedWordEntry(
                        c.getString(0),
                        c.getLong(1),
                        c.getLong(2),
                        partsOfSpeechOf(c.getString(3)),
                        if (c.isNull(4)) null else c.getString(4),
                    )
                )
            }
            out
        }

    override fun learnedFrequencyOf(typed: String): LearnedFrequency? =
        db.rawQuery("SELECT freq, last_touched FROM learned WHERE wkey = ?", arrayOf(keyOf(typed))).use {
            if (it.moveToFirst()) LearnedFrequency(it.getLong(0), it.getLong(1)) else null
        }

    override fun learnedCasingOf(word: String): String? = entryOfIn("learned", word)?.word

    override fun bundledCasingOf(word: String): String? = entryOfIn("words", word)?.word

    /** Takes back one [learnContext] of `w1 w2 -> w3`. */
    override fun unlearn(w1: String?, w2: String?, w3: String) {
        // Without w2 there is no bigram, as in learnContext, so nothing is taken back.
        if (w2 == null) return
        val wordKey = keyOf(w3)
        // The bigram w2→w3 is decremented whenever w2 is given, and the trigram only when w1 is
        // also given, both in one transaction.
        inTransaction {
            decrement("learned_bigrams", "prevkey = ? AND wkey = ?", arrayOf(keyOf(w2), wordKey))
            if (w1 != null) {
                decrement(
                    "learned_trigrams",
                    "prevprevkey = ? AND prevkey = ? AND wkey = ?",
                    arrayOf(keyOf(w1), keyOf(w2), wordKey),
                )
            }
        }
    }

    override fun setLearnedLemma(word: String, lemma: String?) {
        // A word that is not learned matches no row, so nothing changes; bundled lemmas are never
        // touched here.
        db.update("learned", ContentValues().apply { put("lemma", lemma) }, "wkey = ?", arrayOf(keyOf(word)))
    }

    /**
     * Example "ich gehe nach": w1 "ich", w2 "gehe" and w3 "nach" add one to bigram gehe→nach and
     * one to trigram ich, gehe→nach. Each n-gram starts at 1 if absent and takes now as
     * last_touched.
     */
    override fun learnContext(w1: String?, w2: String?, w3: String) {
        // A missing w2 means there is no context, so nothing is learned.
        if (w2 == null) return
        val now = System.currentTimeMillis()
        inTransaction {
            increment(
                "learned_bigrams",
                ContentValues().apply { put("prevkey", keyOf(w2)); put("wkey", keyOf(w3)) },
                "prevkey = ? AND wkey = ?",
                arrayOf(keyOf(w2), keyOf(w3)),
                now,
            )
            if (w1 != null) {
                increment(
                    "learned_trigrams",
                    ContentValues().apply {
                        put("prevprevkey", keyOf(w1)); put("prevkey", keyOf(w2)); put("wkey", keyOf(w3))
                    },
                    "prevprevkey = ? AND prevkey = ? AND wkey = ?",
                    arrayOf(keyOf(w1), keyOf(w2), keyOf(w3)),
                    now,
                )
            }
        }
    }

    /** Removes the learned word and every learned n-gram it is part of. */
    override fun forget(casedWord: String) {
        // The word is removed from every n-gram position it holds, first, middle or last, while
        // bundled rows stay.
        val key = keyOf(casedWord)
        inTransaction {
            db.delete("learned", "wkey = ?", arrayOf(key))
            db.delete("learned_bigrams", "prevkey = ? OR wkey = ?", arrayOf(key, key))
            db.delete("learned_trigrams", "prevprevkey = ? OR prevkey = ? OR wkey = ?", arrayOf(key, key, key))
        }
    }

    /**
     * An unknown word counts as 0.
     */
    override fun frequencyOf(casedWord: String): Long = entryOf(casedWord)?.frequency ?: 0L

    override fun isBundledWord(word: String): Boolean = exists("words", word)

    /**
     * Only keys are compared, so any casing of a known word counts; the blacklist is not
     * consulted.
     */
    override fun isKnownWord(lowercaseClean: String): Boolean =
        exists("words", lowercaseClean) || exists("learned", lowercaseClean)

    override fun partsOfSpeech(lowercaseClean: String): Set<PartOfSpeech> =
        entryOf(lowercaseClean)?.partsOfSpeech ?: emptySet()

    /**
     * The lookup uses the lowercased key, so "Haus" and "haus" are both blacklisted once either
     * one is.
     */
    override fun isBlacklisted(casedWord: String): Boolean = exists("blacklist", casedWord)

    override fun blacklist(casedWord: String, category: BlacklistCategory, origin: BlacklistOrigin, nowMillis: Long) {
        val values = ContentValues().apply {
            put("wkey", keyOf(casedWord))
            put("word", casedWord)
            put("category", category.name)
            put("origin", origin.name)
            put("added_at", nowMillis)
        }
        // CONFLICT_REPLACE overwrites the category, origin and added_at of an existing entry,
        // which is why LanguageEngine checks isBlacklisted before seeding.
        db.insertWithOnConflict("blacklist", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun clearPendingBlacklist(casedWord: String) {
        db.delete("pending_blacklist", "wkey = ?", arrayOf(keyOf(casedWord)))
    }

    override fun markPendingBlacklist(casedWord: String, nowMillis: Long) {
        val values = ContentValues().apply {
            put("wkey", keyOf(casedWord))
            put("since", nowMillis)
        }
        // Marking a word again replaces since with the new time, which restarts the age that
        // expirePendingBlacklist measures.
        db.insertWithOnConflict("pending_blacklist", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun pendingBlacklistedSince(normalizedWord: String): Long? =
        db.rawQuery("SELECT since FROM pending_blacklist WHERE wkey = ?", arrayOf(keyOf(normalizedWord))).use {
            if (it.moveToFirst()) it.getLong(0) else null
        }

    // --- Helpers ---

    private fun keyOf(word: String) = word.lowercase(Locale.ROOT)

    /**
     * The table name is placed into the SQL text, and EXISTS yields 1 or 0.
     */
    private fun exists(table: String, word: String): Boolean =
        DatabaseUtils.longForQuery(db, "SELECT EXISTS (SELECT 1 FROM $table WHERE wkey = ?)", arrayOf(keyOf(word))) != 0L

    private fun putMeta(key: String, value: String) {
        val values = ContentValues().apply { put("key", key); put("value", value) }
        // Replacing keeps one value per key, the one written last.
        db.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * setTransactionSuccessful is reached only when the block returns normally. If the block
     * throws, endTransaction rolls back every statement in it, and the exception passes on to the
     * caller.
     */
    private inline fun inTransaction(block: () -> Unit) {
        db.beginTransaction()
        try {
            block()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // Words (bundled and learned) whose first letter is one of [firstChars] and whose length is
    // within two of the input's, most frequent first.
    private fun pool(input: String, firstChars: Set<Char>): List<String> {
        // First letters are lowercased like keys and deduplicated: {'H', 'h', 'a'} gives "h" and
        // "a".
        val starts = firstChars.map { it.lowercaseChar().toString() }.distinct()
        // With no start letter the range clause would be an empty "()", which SQLite rejects, so
        // the empty case returns early.
        if (starts.isEmpty()) return emptyList()
        // The length comes first because its placeholder precedes the range placeholders in the
        // query. Example: input "hsus" of length 4 admits keys of length 2 to 6.
        val args = arrayListOf(input.length.toString())
        for (start in starts) {
            args.add(start)
            args.add(prefixEnd(start))
        }
        // There is one half-open range per start letter, joined by OR, with two placeholders each.
        val ranges = starts.joinToString(" OR ") { "(wkey >= ? AND wkey < ?)" }
        return db.rawQuery(
            "SELECT word FROM ($MERGED) WHERE abs(length(wkey) - ?) <= 2 AND ($ranges) " +
                "ORDER BY freq DESC, wkey",
            args.toTypedArray(),
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    // Second words of the n-gram rows [union] selects (wkey, count), counts added, most frequent
    // first, in their dictionary spelling.
    private fun followers(union: String, args: Array<String>, limit: Int): List<String> =
        db.rawQuery(
            "SELECT COALESCE((SELECT word FROM words WHERE wkey = n.wkey), " +
                "(SELECT word FROM learned WHERE wkey = n.wkey), n.wkey), SUM(n.count) AS total " +
                "FROM ($union) n GROUP BY n.wkey ORDER BY total DESC, n.wkey LIMIT ?",
            args + limit.toString(),
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    private fun increment(table: String, key: ContentValues, where: String, args: Array<String>, now: Long) {
        // Parameter 1 is last_touched, so the where arguments are bound from index 2 on.
        val update = db.compileStatement("UPDATE $table SET count = count + 1, last_touched = ? WHERE $where")
        update.bindLong(1, now)
        args.forEachIndexed { i, arg -> update.bindString(i + 2, arg) }
        // When no row is updated the n-gram is new, so it is inserted with count 1 and the key
        // columns the caller put into key.
        if (update.executeUpdateDelete() == 0) {
            key.put("count", 1L)
            key.put("last_touched", now)
            db.insert(table, null, key)
        }
    }

    private fun decrement(table: String, where: String, args: Array<String>) {
        // The where clause is parenthesised in the delete, so an OR inside it cannot bind to the
        // count test. Rows at 0 or below are removed, and an absent row makes both statements do
        // nothing.
        db.execSQL("UPDATE $table SET count = count - 1 WHERE $where", args)
        db.delete(table, "($where) AND count <= 0", args)
    }

    /**
     * Expects the columns word, freq, pos and lemma in that order, as entryOfIn and
     * unigramsByPrefix select them.
     */
    private fun entryAt(c: Cursor) = WordEntry(
        c.getString(0),
        c.getLong(1),
        partsOfSpeechOf(c.getString(2)),
        if (c.isNull(3)) null else c.getString(3),
    )

    /**
     * Labels are joined by commas in the set's iteration order.
     */
    private fun labelsOf(partsOfSpeech: Set<PartOfSpeech>) = partsOfSpeech.joinToString(",") { it.label() }

    private fun partsOfSpeechOf(labels: String?): Set<PartOfSpeech> {
        // Null or blank text means no parts of speech.
        if (labels.isNullOrBlank()) return emptySet()
        // Each piece is trimmed, and a piece matching no PartOfSpeech label is dropped instead of
        // causing a failure.
        return labels.split(',').mapNotNull { label ->
            PartOfSpeech.entries.firstOrNull { it.label() == label.trim() }
        }.toSet()
    }

    /**
     * Null or unrecognised text gives null.
     */
    private fun categoryOf(name: String?) = BlacklistCategory.entries.firstOrNull { it.name == name }

    companion object {
        /** The bundled content version DictionaryLoader re-seeds below. */
        const val BUNDLED_VERSION = 3

        /**
         * This is 24 × 60 × 60 × 1000 milliseconds.
         */
        private const val DAY_MILLIS = 86_400_000L

        // Bundled words with their learned counts added, then the learned-only words.
        private const val MERGED =
            "SELECT w.wkey AS wkey, w.word AS word, w.freq + COALESCE(l.freq, 0) AS freq, " +
                "w.pos || ',' || COALESCE(l.pos, '') AS pos, COALESCE(w.lemma, l.lemma) AS lemma " +
                "FROM words w LEFT JOIN learned l ON l.wkey = w.wkey " +
                "UNION ALL SELECT wkey, word, freq, pos, lemma FROM learned " +
                "WHERE NOT EXISTS (SELECT 1 FROM words WHERE words.wkey = learned.wkey)"

        /**
         * These statements run only from onCreate, so a change here reaches new database files
         * only. Each table is keyed by lowercased text, giving one row per word, pair or triple.
         */
        private val SCHEMA = listOf(
            "CREATE TABLE words (wkey TEXT PRIMARY KEY, word TEXT NOT NULL, freq INTEGER NOT NULL, " +
                "pos TEXT NOT NULL DEFAULT '', lemma TEXT, last_touched INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE learned (wkey TEXT PRIMARY KEY, word TEXT NOT NULL, freq INTEGER NOT NULL, " +
                "pos TEXT NOT NULL DEFAULT '', lemma TEXT, last_touched INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE bigrams (prevkey TEXT NOT NULL, wkey TEXT NOT NULL, count INTEGER NOT NULL, " +
                "PRIMARY KEY (prevkey, wkey))",
            "CREATE TABLE learned_bigrams (prevkey TEXT NOT NULL, wkey TEXT NOT NULL, count INTEGER NOT NULL, " +
                "last_touched INTEGER NOT NULL, PRIMARY KEY (prevkey, wkey))",
            "CREATE TABLE trigrams (prevprevkey TEXT NOT NULL, prevkey TEXT NOT NULL, wkey TEXT NOT NULL, " +
                "count INTEGER NOT NULL, PRIMARY KEY (prevprevkey, prevkey, wkey))",
            "CREATE TABLE learned_trigrams (prevprevkey TEXT NOT NULL, prevkey TEXT NOT NULL, wkey TEXT NOT NULL, " +
                "count INTEGER NOT NULL, last_touched INTEGER NOT NULL, PRIMARY KEY (prevprevkey, prevkey, wkey))",
            "CREATE TABLE blacklist (wkey TEXT PRIMARY KEY, word TEXT NOT NULL, category TEXT NOT NULL, " +
                "origin TEXT NOT NULL, added_at INTEGER NOT NULL)",
            "CREATE TABLE pending_blacklist (wkey TEXT PRIMARY KEY, since INTEGER NOT NULL)",
            "CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)",
        )

        // The smallest key above every key starting with [prefix] ("" has none below U+FFFF).
        private fun prefixEnd(prefix: String): String =
            if (prefix.isEmpty()) "\uFFFF" else prefix.dropLast(1) + (prefix.last() + 1)
    }
}

/** [DictionaryStore.learn] for one use of [casedWord] as a [category], as Kotlin callers write it. */
fun DictionaryStore.learn(casedWord: String, lemma: String?, category: PartOfSpeech?) =
    learn(casedWord, lemma, category?.label(), 1L, category)
