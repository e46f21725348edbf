/*
 * Applies an edited learned-word dialog on OK: it re-stores the word in its new casing, rewrites
 * its comma-joined part-of-speech list, sets or clears its lemma, then reloads the activity.
 */
package de.velveza.adaptkey.settings

import android.content.ContentValues
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import de.velveza.adaptkey.dictionary.LearnedWordEntry
import de.velveza.adaptkey.dictionary.PartOfSpeech

internal class EntrySaveListener(val activity: LearnedWordsActivity, val entry: LearnedWordEntry, val text: EditText, val map: LinkedHashMap<PartOfSpeech, CheckBox>, val spinner: Spinner, val list: List<String>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val store = activity.store
        val newWord = text.text.toString()
        val oldWord = entry.word
        // Store the entry again with the new casing
        val rec = store.entryOfIn("learned", entry.word)
        // Skipped if the old word has no record; frequency, parts of speech and lemma carry over
        // with a fresh timestamp.
        if (null != rec) {
            store.putWord("learned", newWord, rec.frequency, rec.partsOfSpeech, System.currentTimeMillis(), rec.lemma)
        }
        // POS update
        val selected = map.filterValues { it.isChecked }.keys
        val cv = ContentValues()
        cv.put("pos", selected.joinToString(",") { it.label() })
        val wkey = oldWord.lowercase()
        store.db.update("learned", cv, "wkey = ?", arrayOf(wkey))
        // Lemma selection
        val lemmaIdx = spinner.selectedItemPosition
        // Position 0 is the placeholder row, so it clears the lemma; other positions index the
        // parallel list.
        store.setLearnedLemma(oldWord, if (lemmaIdx > 0) list[lemmaIdx] else null)
        activity.refresh()
    }
}
