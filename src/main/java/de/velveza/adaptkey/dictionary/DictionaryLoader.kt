package de.velveza.adaptkey.dictionary

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.Reader

/** Resolves the languages in use and builds a dictionary store per active language.
 *  English ships bundled with the APK; other languages are read from downloaded packs. */
object DictionaryLoader {

    /** Languages shipped as APK assets. Every other language is read from its pack in the
     *  app's files directory. */
    val BUNDLED_LANGUAGES = listOf(Language.ENGLISH)

    /** The languages currently in use: the bundled ones plus those reported by
     *  [CharNgrams.loadInstalled], without duplicates. */
    fun activeLanguages(context: Context): List<Language> =
        (BUNDLED_LANGUAGES + CharNgrams.loadInstalled(context)).distinct()

    /** Opens a store per active language, seeding empty stores, re-seeding outdated ones and
     *  running the one-time cleanups. */
    fun loadStores(context: Context): LinkedHashMap<Language, SqliteDictionaryStore> {
        val stores: LinkedHashMap<Language, SqliteDictionaryStore> = LinkedHashMap()

        for (language in activeLanguages(context)) {
            val store = SqliteDictionaryStore(context, databaseName(language))
            // A store counts as empty only when the words table has no row; learned rows alone do
            // not stop it from being seeded.
            val isEmpty = store.db.rawQuery("SELECT 1 FROM words LIMIT 1", null)
                .use { !it.moveToFirst() }
            if (isEmpty) {
                seed(context, language, store)
                store.setBundledContentVersion()
                // A downloadable language records the pack version it was seeded from, so a
                // later update can be detected. Bundled languages track bundled_version instead.
                if (language !in BUNDLED_LANGUAGES) {
                    // Falls back to 1 when no version was stored for this language.
                    store.setInstalledPackVersion(CharNgrams.installedVersion(context, language))
                }
            } else {
                // Existing store of a bundled language: if its bundled content is older than
                // BUNDLED_VERSION, reset and re-seed the bundled rows.
                if (language in BUNDLED_LANGUAGES) {
                    // A missing row or a non-numeric value reads as 0, so the re-seed runs.
                    val bundledVersion = store.db.rawQuery(
                        "SELECT value FROM meta WHERE key = ?", arrayOf("bundled_version")
                    ).use { c -> if (c.moveToFirst()) c.getString(0).toIntOrNull() ?: 0 else 0 }
                    if (bundledVersion < SqliteDictionaryStore.BUNDLED_VERSION) {
                        // The version is written only after seeding, so if seeding is cut short
                        // the old version remains and the next load repeats the re-seed.
                        store.resetBundledWords()
                        seed(context, language, store)
                        store.setBundledContentVersion()
                    }
                }
                // Existing store of a downloadable language: if the stored pack version is older
                // than the installed one, reset the bundled rows and re-seed from the pack.
                if (language !in BUNDLED_LANGUAGES) {
                    val installedVersion = store.db.rawQuery(
                        "SELECT value FROM meta WHERE key = ?",
                        arrayOf("installed_pack_version")
                    ).use { c -> if (c.moveToFirst()) c.getString(0).toIntOrNull() ?: 0 else 0 }
                    val expected = CharNgrams.installedVersion(context, language)
                    // Only a strictly newer installed version triggers a re-seed; an equal or
                    // lower one leaves the store as it is.
                    if (installedVersion < expected) {
                        store.resetBundledWords()
                        seed(context, language, store)
                        store.setInstalledPackVersion(expected)
                    }
                }
            }

            // One-time purge of learned rows whose word is already in the dictionary. Guarded by
            // a meta flag, so it runs at most once per store.
            val cleanupDone = store.db.rawQuery(
                "SELECT value FROM meta WHERE key = ?", arrayOf("learned_cleanup_version")
            ).use { c -> if (c.moveToFirst()) c.getString(0).toIntOrNull() ?: 0 else 0 }
            if (cleanupDone < 1) {
                // Both deletes commit together. The flag is written after the commit, so a crash
                // in between repeats the deletes on the next load, which removes nothing more.
                store.db.beginTransaction()
                try {
                    store.db.execSQL(
                        "DELETE FROM learned WHERE wkey IN (SELECT wkey FROM words)"
                    )
                    store.db.execSQL(
                        "DELETE FROM learned_bigrams WHERE wkey IN (SELECT wkey FROM words)"
                    )
                    store.db.setTransactionSuccessful()
                } finally {
                    store.db.endTransaction()
                }
                // Replacing keeps a single flag value for the key when it is written again.
                store.db.insertWithOnConflict(
                    "meta", null,
                    ContentValues().apply { put("key", "learned_cleanup_version"); put("value", "1") },
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            // One-time removal of the "mein kampf" bigram from the bundled and learned bigrams,
            // guarded by a meta flag.
            val bigramCleanupDone = store.db.rawQuery(
                "SELECT value FROM meta WHERE key = ?", arrayOf("bigram_cleanup_version")
            ).use { c -> if (c.moveToFirst()) c.getString(0).toIntOrNull() ?: 0 else 0 }
            if (bigramCleanupDone < 1) {
                store.db.beginTransaction()
                try {
                    store.db.execSQL(
                        "DELETE FROM bigrams WHERE prevkey = ? AND wkey = ?",
                        arrayOf("mein", "kampf")
                    )
                    store.db.execSQL(
                        "DELETE FROM learned_bigrams WHERE prevkey = ? AND wkey = ?",
                        arrayOf("mein", "kampf")
                    )
                    store.db.setTransactionSuccessful()
                } finally {
                    store.db.endTransaction()
                }
                store.db.insertWithOnConflict(
                    "meta", null,
                    ContentValues().apply { put("key", "bigram_cleanup_version"); put("value", "1") },
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            // The map's insertion order follows activeLanguages, with bundled languages first.
            stores[language] = store
        }
        return stores
    }

    /** Persisted database filename for a language. */
    fun databaseName(language: Language) = "adaptkey_dictionary_${language.code}.db"

    /** Seeds a store from bundled assets for the bundled languages, or from the downloaded
     *  language pack on disk otherwise. Seeds nothing if the source isn't available. The bigram
     *  pass only runs when at least one word chunk was imported. */
    fun seed(context: Context, language: Language, store: SqliteDictionaryStore) {
        val code = language.code
        val isBundled = language in BUNDLED_LANGUAGES
        var hasWords = false

        val dictReader: Reader? = if (isBundled) {
            assetReader(context, "$code/$WORDS_FILE")
        } else {
            // Any failure opening the pack file, such as the file being absent, yields null, so
            // seeding for that language imports nothing.
            runCatching {
                // The pack is read from filesDir/language_packs/<code>/dict.tsv.
                val disk = File(File(File(context.filesDir, "language_packs"), code), WORDS_FILE)
                BufferedReader(InputStreamReader(FileInputStream(disk), Charsets.UTF_8), 8192)
            }.getOrNull()
        }
        dictReader?.use {
            DictionaryAssetParser.forEachWordChunk(it) { chunk ->
                store.bulkImport(chunk, emptyList())
                hasWords = true
            }
        }
        // Without at least one imported word chunk the bigram file is never opened, so a missing
        // or empty word list leaves the bigrams unseeded too.
        if (!hasWords) return

        val bigramReader: Reader? = if (isBundled) {
            assetReader(context, "$code/$BIGRAMS_FILE")
        } else {
            runCatching {
                val disk = File(File(File(context.filesDir, "language_packs"), code), BIGRAMS_FILE)
                BufferedReader(InputStreamReader(FileInputStream(disk), Charsets.UTF_8), 8192)
            }.getOrNull()
        }
        bigramReader?.use { DictionaryAssetParser.forEachBigramChunk(it, store::bulkImportBigrams) }
    }

    /** Opens a bundled asset reader, or null if the asset is absent. */
    fun assetReader(context: Context, path: String): Reader? =
        runCatching { BufferedReader(InputStreamReader(context.assets.open(path), Charsets.UTF_8), 8192) }
            .getOrNull()

    private const val WORDS_FILE = "dict.tsv"
    private const val BIGRAMS_FILE = "bigram.tsv"
}
