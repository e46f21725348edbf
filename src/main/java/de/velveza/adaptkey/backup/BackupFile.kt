/*
 * Builds a BackupBundle from stored settings, credentials and each language store's learned data,
 * turns it into JSON with toJson and writes it out; import reverses this with fromJson and writes
 * every part back. toJson and fromJson must agree on field names and on the positional layouts of
 * the bigram, trigram and pending-blacklist arrays, or imports read values into the wrong slots.
 * Both directions open all stores through DictionaryLoader.loadStores and close them after the
 * language loop. Import decodes the whole document before it changes any setting, credential or
 * store.
 */
package de.velveza.adaptkey.backup

import android.content.Context

import de.velveza.adaptkey.credential.CredentialEntry
import de.velveza.adaptkey.credential.CredentialStore
import de.velveza.adaptkey.credential.LoginFieldKind
import de.velveza.adaptkey.dictionary.BlacklistCategory
import de.velveza.adaptkey.dictionary.BlacklistEntry
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.DictionaryAssetParser
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.LearnedWordEntry
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.PendingBlacklistEntry
import de.velveza.adaptkey.dictionary.TrigramEntry
import de.velveza.adaptkey.settings.SettingsStore

import org.json.JSONArray
import org.json.JSONObject

import java.io.InputStream
import java.io.OutputStream

/**
 * Writes a [BackupBundle] of the app's state as a JSON document and imports such a document.
 * Each setting is stored with its type, since JSON numbers lose the difference between int, long
 * and float; languages are keyed by their code.
 */
internal object BackupFile {
    /** The document format this version writes; a document of a newer one is refused. */
    const val FORMAT_VERSION = 1

    fun export(context: Context, out: OutputStream) {
        val prefs = SettingsStore.prefs(context).all
        val settings = LinkedHashMap<String, Any>()
        // Only listed keys that currently hold a value are exported, and the LinkedHashMap keeps
        // the list's order into the JSON.
        for (key in SettingsStore.EXPORT_SETTINGS_KEY_ORDER) prefs[key]?.let { settings[key] = it }
        val languages = LinkedHashMap<String, LanguageSection>()
        val stores = DictionaryLoader.loadStores(context)
        for ((language, store) in stores) {
            languages[language.code] = LanguageSection(
                store.learnedWordsWithTimestamp(), store.learnedBigrams(), store.learnedTrigrams(),
                store.backedUpBlacklist(), store.pendingBlacklist(),
            )
        }
        // Stores are closed only after every language section has been read from them.
        stores.values.forEach { it.close() }
        // A null versionName is exported as an empty string.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        val bundle = BackupBundle(FORMAT_VERSION, versionName, System.currentTimeMillis(), settings, CredentialStore.list(context), languages)
        // toString(2) indents by two spaces, and toByteArray encodes as UTF-8.
        out.write(toJson(bundle).toString(2).toByteArray())
    }

    fun import(context: Context, input: InputStream): BackupImporter.Result {
        val json = JSONObject(input.readBytes().decodeToString())
        // For example, formatVersion 2 against FORMAT_VERSION 1 returns empty imported and skipped
        // lists with the flag set, before anything is written; a missing formatVersion makes
        // getInt throw.
        if (json.getInt("formatVersion") > FORMAT_VERSION) return BackupImporter.Result(emptyList(), emptyList(), true)
        // fromJson throws on any missing field or unknown enum name, so a bad document stops the
        // import before the editor is opened.
        val bundle = fromJson(json)
        val editor = SettingsStore.prefs(context).edit()
        for ((key, value) in bundle.settings) {
            // Excluded keys are dropped even when the document carries them.
            if (key in SettingsStore.EXPORT_EXCLUDED_KEYS) continue
            // fromJson restores the exact boxed type from the type tag, so Int and Long land in
            // their own put calls; any other value is cast to String.
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Set<*> -> editor.putStringSet(key, value.map { it as String }.toSet())
                else -> editor.putString(key, value as String)
            }
        }
        // All settings go into one batch, which apply writes without blocking.
        editor.apply()
        CredentialStore.merge(context, bundle.credentials)
        val imported = ArrayList<String>()
        val skipped = ArrayList<String>()
        val stores = DictionaryLoader.loadStores(context)
        val now = System.currentTimeMillis()
        // Each code is matched to a store already on the device; a code without one is reported as
        // skipped and no store is created for it.
        for ((code, section) in bundle.languages) {
            val store = stores.entries.firstOrNull { it.key.code == code }?.value
            if (store == null) {
                skipped.add(code)
                continue
            }
            for (w in section.learnedWords) store.putWord("learned", w.word, w.frequency, w.partsOfSpeech, w.lastTouched, w.lemma)
            // Learned bigrams and trigrams take the import time as their timestamp, while words,
            // blacklist and pending entries keep the times saved in the document.
            for (b in section.learnedBigrams) store.putLearnedNgram(b.count, now, b.previousWord, b.word)
            for (t in section.learnedTrigrams) store.putLearnedNgram(t.count, now, t.previousPreviousWord, t.previousWord, t.word)
            // The origin read from the document is not passed on; every imported blacklist entry
            // is stored with origin BACKUP_IMPORT.
            for (e in section.blacklist) store.blacklist(e.word, e.category, BlacklistOrigin.BACKUP_IMPORT, e.addedAtMillis)
            for (p in section.pendingBlacklist) store.markPendingBlacklist(p.word, p.timestampMillis)
            imported.add(code)
        }
        stores.values.forEach { it.close() }
        return BackupImporter.Result(imported, skipped, false)
    }

    private fun toJson(bundle: BackupBundle): JSONObject {
        val settings = JSONObject()
        for ((key, value) in bundle.settings) {
            val type = when (value) {
                is Boolean -> "boolean"
                is Int -> "int"
                is Long -> "long"
                is Float -> "float"
                is Set<*> -> "stringSet"
                else -> "string"
            }
            // A set becomes a JSON array, and every other value is stored as it is beside its type
            // tag.
            settings.put(key, JSONObject().put("type", type).put("value", if (value is Set<*>) JSONArray(value) else value))
        }
        val languages = JSONObject()
        for ((code, section) in bundle.languages) {
            languages.put(code, JSONObject()
                .put("learnedWords", array(section.learnedWords) {
                    // org.json drops a key whose put value is null, so a missing lemma leaves no
                    // "lemma" field, and fromJson's isNull check treats the absent key as null.
                    JSONObject().put("word", it.word).put("frequency", it.frequency).put("lastTouched", it.lastTouched)
                        .put("partsOfSpeech", JSONArray(it.partsOfSpeech.map(PartOfSpeech::name))).put("lemma", it.lemma)
                })
                .put("learnedBigrams", array(section.learnedBigrams) { JSONArray().put(it.previousWord).put(it.word).put(it.count) })
                .put("learnedTrigrams", array(section.learnedTrigrams) {
                    // Each trigram is [previousPreviousWord, previousWord, word, count], matching
                    // indices 0 to 3 in fromJson.
                    JSONArray().put(it.previousPreviousWord).put(it.previousWord).put(it.word).put(it.count)
                })
                .put("blacklist", array(section.blacklist) {
                    JSONObject().put("word", it.word).put("category", it.category.name).put("origin", it.origin.name).put("addedAt", it.addedAtMillis)
                })
                .put("pendingBlacklist", array(section.pendingBlacklist) { JSONArray().put(it.word).put(it.timestampMillis) }))
        }
        return JSONObject()
            .put("formatVersion", bundle.formatVersion)
            .put("appVersionName", bundle.appVersionName)
            .put("exportedAt", bundle.exportedAtEpochMillis)
            .put("settings", settings)
            .put("credentials", array(bundle.credentials) {
                JSONObject().put("value", it.value).put("kind", it.kind.name).put("frequency", it.frequency)
            })
            .put("languages", languages)
    }

    private fun fromJson(json: JSONObject): BackupBundle {
        val settings = LinkedHashMap<String, Any>()
        val settingsJson = json.getJSONObject("settings")
        for (key in settingsJson.keys()) {
            val setting = settingsJson.getJSONObject(key)
            // An unknown type tag falls to getString. A float comes back through getDouble and is
            // narrowed, since JSON keeps only a number.
            settings[key] = when (setting.getString("type")) {
                "boolean" -> setting.getBoolean("value")
                "int" -> setting.getInt("value")
                "long" -> setting.getLong("value")
                "float" -> setting.getDouble("value").toFloat()
                "stringSet" -> list(setting.getJSONArray("value")) { a, i -> a.getString(i) }.toSet()
                else -> setting.getString("value")
            }
        }
        val languages = LinkedHashMap<String, LanguageSection>()
        val languagesJson = json.getJSONObject("languages")
        for (code in languagesJson.keys()) {
            val section = languagesJson.getJSONObject(code)
            languages[code] = LanguageSection(
                objects(section.getJSONArray("learnedWords")) {
                    // PartOfSpeech.valueOf throws for a name that is not in the enum, which aborts
                    // the whole import.
                    LearnedWordEntry(
                        it.getString("word"), it.getLong("frequency"), it.getLong("lastTouched"),
                        list(it.getJSONArray("partsOfSpeech")) { a, i -> PartOfSpeech.valueOf(a.getString(i)) }.toSet(),
                        if (it.isNull("lemma")) null else it.getString("lemma"),
                    )
                },
                list(section.getJSONArray("learnedBigrams")) { a, i ->
                    a.getJSONArray(i).let { b -> DictionaryAssetParser.Bigram(b.getString(0), b.getString(1), b.getLong(2)) }
                },
                list(section.getJSONArray("learnedTrigrams")) { a, i ->
                    a.getJSONArray(i).let { t -> TrigramEntry(t.getString(0), t.getString(1), t.getString(2), t.getLong(3)) }
                },
                objects(section.getJSONArray("blacklist")) {
                    BlacklistEntry(
                        it.getString("word"), BlacklistCategory.valueOf(it.getString("category")),
                        BlacklistOrigin.valueOf(it.getString("origin")), it.getLong("addedAt"),
                    )
                },
                list(section.getJSONArray("pendingBlacklist")) { a, i ->
                    a.getJSONArray(i).let { p -> PendingBlacklistEntry(p.getString(0), p.getLong(1)) }
                },
            )
        }
        // Credentials are read as objects, and kind must name a LoginFieldKind value, or valueOf
        // throws.
        val credentials = objects(json.getJSONArray("credentials")) {
            CredentialEntry(it.getString("value"), LoginFieldKind.valueOf(it.getString("kind")), it.getLong("frequency"))
        }
        return BackupBundle(
            json.getInt("formatVersion"), json.getString("appVersionName"), json.getLong("exportedAt"),
            settings, credentials, languages,
        )
    }

    /**
     * Each item is converted by the callback and appended in list order.
     */
    private fun <T> array(items: List<T>, item: (T) -> Any) = JSONArray().apply { items.forEach { put(item(it)) } }

    /**
     * Walks indices 0 until length, so an empty array gives an empty ArrayList.
     */
    private fun <T> list(array: JSONArray, item: (JSONArray, Int) -> T) = (0 until array.length()).mapTo(ArrayList()) { item(array, it) }

    /**
     * Every element must be a JSON object; getJSONObject throws on any other element.
     */
    private fun <T> objects(array: JSONArray, item: (JSONObject) -> T) = list(array) { a, i -> item(a.getJSONObject(i)) }
}
