/*
 * Lists one language's learned words from its SQLite store, lets the user switch language and sort
 * order, and builds an edit dialog for a word. onCreate opens the store for the preselected
 * language, wires both spinners and the list, then calls refresh. refresh reloads allWords,
 * filters lemma-free entries into words, sorts them and rebuilds the adapter rows in that order.
 * Switching language closes the old store and opens another. The dialog's OK and delete buttons
 * write to the current store and then call refresh.
 */
package de.velveza.adaptkey.settings

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import de.velveza.adaptkey.R
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.LearnedWordEntry
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.language.Language
import java.text.Collator
import java.util.Locale

/**
 * Shows the words the keyboard has learned and lets the user edit or delete them.
 */
class LearnedWordsActivity : SettingsScreenActivity() {

    private var language = Language.ENGLISH
    /**
     * Public so the dialog listeners can write through it; replaced by openStore and closed in
     * onDestroy.
     */
    lateinit var store: SqliteDictionaryStore
    private lateinit var listView: ListView
    private lateinit var emptyView: TextView
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var languages: List<Language>
    /**
     * Every learned entry from the last refresh, before the lemma filter.
     */
    val allWords = ArrayList<LearnedWordEntry>()
    // All learned words minus those with a non-null lemma
    val words = ArrayList<LearnedWordEntry>()

    private enum class SortMode { RECENT, ALPHA }
    /**
     * Defaults to ALPHA; the sort spinner's rows are listed in SortMode.entries order, so a
     * spinner position maps directly to a mode.
     */
    private var sortMode = SortMode.ALPHA

    companion object {
        /**
         * The order of this list fixes both the checkbox order in the dialog and the order of the
         * saved part-of-speech string.
         */
        @JvmField
        val CATEGORY_CHOICES = listOf(
            PartOfSpeech.NOUN,
            PartOfSpeech.VERB,
            PartOfSpeech.ADJECTIVE,
            PartOfSpeech.PREPOSITION,
            PartOfSpeech.PROPER_NOUN,
            PartOfSpeech.OTHER,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learned_words)
        title = getString(R.string.learned_words_title)
        val root = findViewById<View>(R.id.learned_words_root)
        // Captured once so each inset dispatch adds the bar height to the original padding instead
        // of stacking; a base of 8px with a 24px status bar stays at 32px however often insets
        // arrive.
        val basePaddingTop = root.paddingTop
        // Keep the content clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, basePaddingTop + bars.top, v.paddingRight, v.paddingBottom)
            insets
        }

        languages = DictionaryLoader.activeLanguages(this)
        val prefs = getSharedPreferences("adaptkey_state", MODE_PRIVATE)
        val saved = prefs.getString("active_language", null)
        // A saved name matching no Language falls back to English, and a language not among the
        // active ones falls back to the first active language, so languages must not be empty.
        val preselect = (Language.entries.firstOrNull { it.name == saved } ?: Language.ENGLISH)
            .takeIf { it in languages } ?: languages.first()
        // Must run before refresh, which reads from store.
        openStore(preselect)

        listView = findViewById(R.id.learned_words_list)
        emptyView = findViewById(R.id.learned_words_empty)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        listView.adapter = adapter

        val langSpinner = findViewById<Spinner>(R.id.learned_words_language_spinner)
        langSpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, languages.map { it.endonym })
        langSpinner.setSelection(languages.indexOf(preselect))
        langSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: android.widget.AdapterView<*>?, v: android.view.View?, pos: Int, id: Long) {
                val chosen = languages[pos]
                // The check skips reopening when the spinner reports the language already open,
                // which setSelection can trigger; refresh is needed because openStore only swaps
                // the store and leaves the old rows showing.
                if (chosen != language) { openStore(chosen); refresh() }
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }

        val sortSpinner = findViewById<Spinner>(R.id.learned_words_sort_spinner)
        sortSpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.learned_words_sort_recent), getString(R.string.learned_words_sort_alpha)))
        sortSpinner.setSelection(SortMode.entries.indexOf(sortMode))
        sortSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: android.widget.AdapterView<*>?, v: android.view.View?, pos: Int, id: Long) {
                val chosen = SortMode.entries[pos]
                if (chosen != sortMode) { sortMode = chosen; refresh() }
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }

        // Adapter rows are built from `words` in the same order, so a list position indexes
        // `words`.
        listView.onItemClickListener = EntryClickListener(this, 1)

        // Runs after the adapter exists, since refresh fills it.
        refresh()
    }

    override fun onDestroy() {
        store.close()
        super.onDestroy()
    }

    private fun openStore(lang: Language) {
        // The initialization check lets the first call, from onCreate, skip closing.
        if (::store.isInitialized) store.close()
        language = lang
        store = SqliteDictionaryStore(this, DictionaryLoader.databaseName(lang))
    }

    /**
     * Rebuilds everything from the store on each call, so listeners can call it after any write
     * without passing what changed.
     */
    fun refresh() {
        allWords.clear()
        allWords.addAll(store.learnedWordsWithTimestamp())
        words.clear()
        words.addAll(allWords.filter { it.lemma == null })
        when (sortMode) {
            SortMode.RECENT -> if (words.size > 1) { words.sortByDescending { it.lastTouched } }
            SortMode.ALPHA -> {
                // The collator follows the shown language's code, so the ordering of accented
                // letters depends on that language's rules.
                val collator = Collator.getInstance(Locale(language.code))
                words.sortWith(compareBy(collator) { it.word })
            }
        }
        adapter.clear()
        // A trailing asterisk marks entries with no part of speech; an untagged "Berlin" shows as
        // "Berlin *".
        adapter.addAll(words.map { if (it.partsOfSpeech.isEmpty()) "${it.word} *" else it.word })
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showEntryDialog(entry: LearnedWordEntry) {
        // Build layout
        val layout = android.widget.LinearLayout(this)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        // 24dp in pixels; at density 2.0 this gives 48px on the sides and 24px on top.
        val pad = (24 * resources.displayMetrics.density).toInt()
        layout.setPadding(pad, pad / 2, pad, 0)          // top=12dp, left/right=24dp

        // Word input
        val wordInput = EditText(this)
        wordInput.setText(entry.word)
        wordInput.setSelection(entry.word.length)
        wordInput.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
        layout.addView(wordInput, android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT))

        // Lemma spinner row
        val widthDp = 180
        val widthPx = (widthDp * resources.displayMetrics.density).toInt()
        // Kept parallel to the spinner's adapter: index 0 pairs the none label with an empty
        // string, and EntrySaveListener turns position 0 into a null lemma.
        val synonyms = ArrayList<String>()
        val wodSpinner = Spinner(this)
        val wodAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>())
        wodSpinner.adapter = wodAdapter
        wodAdapter.add(getString(R.string.wod_none)); synonyms.add("")
        wodSpinner.minimumWidth = widthPx
        layout.addView(wodSpinner, android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = (4 * resources.displayMetrics.density).toInt()
        })

        // Checkboxes
        val checkboxMap = LinkedHashMap<PartOfSpeech, CheckBox>()
        // The LinkedHashMap keeps CATEGORY_CHOICES order, which EntrySaveListener relies on when
        // joining checked labels with commas; boxes start checked for parts of speech the entry
        // already has.
        for (pos in CATEGORY_CHOICES) {
            val cb = CheckBox(this)
            cb.text = pos.label()
            cb.isChecked = entry.partsOfSpeech.contains(pos)
            layout.addView(cb, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = (4 * resources.displayMetrics.density).toInt()
            })
            checkboxMap[pos] = cb
        }

        // The title shows the word as stored; OK, through EntrySaveListener, and delete both act
        // on entry.word and refresh the list, while cancel closes without changes.
        val dialog = AlertDialog.Builder(this)
            .setTitle(entry.word)
            .setView(layout)
            .setPositiveButton(R.string.dialog_ok, EntrySaveListener(this, entry, wordInput, checkboxMap, wodSpinner, synonyms))
            .setNegativeButton(getString(R.string.dialog_cancel), null)
            .setNeutralButton(R.string.backspace_word_delete_button) { _, _ ->
                store.deleteLearnedWord(entry.word); refresh()
            }
            .create()

        // Enable OK only while the input differs from the word in casing at most
        dialog.setOnShowListener(EntryShowListener(dialog, wordInput, entry))
        // The show listener sets the initial button state because the dialog's buttons exist only
        // once it is shown; the watcher keeps that state current while typing.
        wordInput.addTextChangedListener(EntryTextWatcher(dialog, wordInput, entry))
        dialog.show()
    }
}
