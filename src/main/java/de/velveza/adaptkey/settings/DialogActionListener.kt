/*
 * Carries out the confirmed action of a dialog button for several settings screens, chosen by
 * kind, with first holding the screen or value array and second the item acted on. Each branch
 * casts both and changes stored state. Every branch except the list-choice one shows a toast, and
 * all but the pattern branch ask the screen to redraw through refresh or rebuild.
 */
package de.velveza.adaptkey.settings

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.widget.Toast

import androidx.preference.ListPreference

import de.velveza.adaptkey.R
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.LearnedWordEntry
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import de.velveza.adaptkey.touch.TypingPattern

import java.io.File

/**
 * Dialog click handler. kind 0 removes a blacklist entry, 1 persists a typing pattern, 2
 * removes a language pack, 3 forgets a learned word, and any other value applies a list choice.
 * first and second must have the types the branch casts to.
 */
class DialogActionListener(
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = first as BlacklistActivity
                // Removes the blacklist entry.
                val store = activity.store
                val db: SQLiteDatabase = store.db
                // The blacklist key is matched in lowercase, while the toast shows second as
                // given.
                val args = arrayOf((second as String).lowercase())
                db.delete("blacklist", "wkey = ?", args)
                Toast.makeText(activity, activity.getString(R.string.blacklist_removed, second), Toast.LENGTH_SHORT).show()
                activity.refresh()
            }
            1 -> {
                val activity = first as CalibrationActivity
                activity.persistPattern(second as TypingPattern)
                Toast.makeText(activity, R.string.k01_switch_done, Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val activity = first as LanguagePacksActivity
                val filesDir = File(activity.filesDir, "language_packs")
                val language = second as Language
                // Each file in the language's folder is deleted by name; the results of delete are
                // not checked, so a missing file is simply passed over.
                val dir = File(filesDir, language.code)
                // Delete the downloaded files, including leftover .part files.
                File(dir, "dict.tsv.part").delete()
                File(dir, "bigram.tsv.part").delete()
                File(dir, "hints.tsv.part").delete()
                File(dir, "abbreviations.tsv.part").delete()
                File(dir, "diacritics.tsv.part").delete()
                File(dir, "bigram.tsv").delete()
                File(dir, "hints.tsv").delete()
                File(dir, "abbreviations.tsv").delete()
                File(dir, "diacritics.tsv").delete()
                File(dir, "dict.tsv").delete()
                // File.delete removes a directory only when it is empty, so this comes after the
                // files; any other file left inside keeps the folder in place.
                dir.delete()
                // Delete the compiled database.
                activity.deleteDatabase(DictionaryLoader.databaseName(language))
                // Remove the language from the stored set.
                val set: Set<Language> = CharNgrams.loadInstalled(activity)
                // LinkedHashSet keeps the stored order of the remaining languages.
                val filtered: MutableSet<Language> = LinkedHashSet(set.size)
                var removed = false
                for (lang in set) {
                    when {
                        // Drops the first element equal to language and keeps every other one; a
                        // set holds it at most once anyway.
                        !removed && lang == language -> removed = true
                        else -> filtered.add(lang)
                    }
                }
                CharNgrams.saveInstalled(activity, filtered)
                // Both per-language keys are removed in one edit; apply writes them
                // asynchronously.
                CharNgrams.installedPrefs(activity).edit()
                    .remove("version_" + language.name)
                    .remove("suppressed_catalog_" + language.name)
                    .apply()
                Toast.makeText(activity, R.string.d280_removed, Toast.LENGTH_SHORT).show()
                activity.rebuild()
            }
            3 -> {
                val activity = first as LearnedWordsActivity
                val entry = second as LearnedWordEntry
                val store = activity.store
                // Checked before forget, so the branch below depends on the bundled dictionary and
                // not on what forget leaves behind.
                val inBundled = store.bundledCasingOf(entry.word) != null
                val word = entry.word
                store.forget(word)
                when {
                    inBundled -> Toast.makeText(activity, activity.getString(R.string.learned_words_removed, word), Toast.LENGTH_SHORT).show()
                    else -> {
                        // A word missing from the bundled dictionary is marked for the blacklist.
                        activity.store.markPendingBlacklist(word, System.currentTimeMillis())
                        Toast.makeText(activity, activity.getString(R.string.learned_words_removed_pending, word), Toast.LENGTH_SHORT).show()
                    }
                }
                activity.refresh()
            }
            else -> {
                // which is the clicked row, used as an index into first, the list's values; the
                // string form is what the preference stores.
                val s = (first as Array<CharSequence?>)[which].toString()
                val preference = second as ListPreference
                // The value is set only if the preference's change listener accepts it; the dialog
                // closes either way.
                if (preference.callChangeListener(s)) {
                    preference.setValue(s)
                }
                dialog.dismiss()
            }
        }
    }
}
