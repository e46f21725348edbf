/*
 * Keeps credentials as one JSON array string in private shared preferences; add and merge each
 * read the whole array through list, rebuild it and write it back whole.
 */
package de.velveza.adaptkey.credential

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/** The saved credentials, as a JSON array in the `adaptkey_credentials` preferences. */
internal object CredentialStore {
    private const val PREFERENCES = "adaptkey_credentials"
    private const val KEY = "entries"

    fun list(context: Context): List<CredentialEntry> {
        // When nothing is stored yet, the result is an empty list.
        val raw = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null) ?: return emptyList()
        val array = JSONArray(raw)
        return (0 until array.length()).map {
            val entry = array.getJSONObject(it)
            // An unknown kind name makes valueOf throw IllegalArgumentException.
            CredentialEntry(entry.getString("value"), LoginFieldKind.valueOf(entry.getString("kind")), entry.getLong("frequency"))
        }
    }

    /** Stores [value] as a [kind] credential, one use more than before. */
    fun add(context: Context, value: String, kind: LoginFieldKind) {
        val entries = list(context)
        val old = entries.find { it.value == value && it.kind == kind }
        // The renewed entry moves to the end: a saved pair at frequency 3 comes back at 4, and a
        // new pair starts at 1.
        write(context, entries.filter { it !== old } + CredentialEntry(value, kind, (old?.frequency ?: 0L) + 1))
    }

    /** Adds [imported] entries; one already saved keeps the larger frequency. */
    fun merge(context: Context, imported: List<CredentialEntry>) {
        val merged = LinkedHashMap<Pair<String, LoginFieldKind>, CredentialEntry>()
        for (entry in list(context) + imported) {
            val old = merged[entry.value to entry.kind]
            // The strict comparison keeps the stored entry on a tie, and LinkedHashMap keeps each
            // pair where it first appeared, so stored pairs come before newly imported ones.
            if (old == null || entry.frequency > old.frequency) merged[entry.value to entry.kind] = entry
        }
        write(context, merged.values.toList())
    }

    private fun write(context: Context, entries: List<CredentialEntry>) {
        val array = JSONArray()
        for (entry in entries) array.put(JSONObject().put("value", entry.value).put("kind", entry.kind.name).put("frequency", entry.frequency))
        // apply() updates the preferences in memory at once and writes them to disk in the
        // background.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).apply()
    }
}
