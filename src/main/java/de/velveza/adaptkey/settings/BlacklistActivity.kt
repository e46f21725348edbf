/*
 * Shows the blacklist of one active language from its SQLite dictionary store and lets the user
 * add, inspect, copy and delete entries. onCreate picks the starting language from saved state and
 * opens the store. It then wires the language spinner, the bundled-entries checkbox, the add form
 * and the row dialog, and fills the list once. Every change goes through refresh, which rereads
 * all keys from the store's blacklist table, filters and sorts them into words, and mirrors them
 * into the adapter, so words and adapter rows share indexes. openStore must have run before
 * refresh, because refresh reads both store and language.
 */
package de.velveza.adaptkey.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat

import de.velveza.adaptkey.R
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.squareIconButton
import de.velveza.adaptkey.dictionary.BlacklistCategory
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.language.Language

import java.text.Collator
import java.util.Locale

/**
 * Lists, adds and removes blacklist entries of the selected language.
 */
class BlacklistActivity : SettingsScreenActivity() {

    /**
     * Open dictionary store of the current language; openStore closes and replaces it, and
     * onDestroy closes the last one.
     */
    lateinit var store: SqliteDictionaryStore
    var language: Language = Language.ENGLISH
    lateinit var languages: List<Language>
    lateinit var listView: ListView
    lateinit var emptyView: TextView
    lateinit var adapter: ArrayAdapter<String>
    /**
     * Words currently shown, in the same order as the adapter rows, so a clicked row position
     * indexes this list directly.
     */
    val words = ArrayList<String>()
    /**
     * When false, refresh keeps only entries whose category is USER; the show-bundled checkbox
     * sets it.
     */
    var showBundled = false

    fun copyToClipboard(text: String) {
        // Returns without copying and without a toast if the clipboard service cannot be obtained
        // as a ClipboardManager.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.blacklist_title), text))
        Toast.makeText(this, getString(R.string.copy_to_clipboard_done, text), Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blacklist)
        title = getString(R.string.blacklist_title)
        val root = findViewById<View>(R.id.blacklist_root)
        // Captures the layout's own top padding before any insets arrive, so the listener gets the
        // base value and not one already enlarged by insets.
        val paddingTop = root.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(root, TopInsetPaddingListener(paddingTop, 1))

        languages = DictionaryLoader.activeLanguages(this)
        val persisted = getSharedPreferences("adaptkey_state", MODE_PRIVATE)
            .getString("active_language", null)
        // A saved name that matches no Language entry, or no saved value at all, falls back to
        // ENGLISH.
        language = Language.entries.find { it.name == persisted } ?: Language.ENGLISH
        // If that language is not among the active ones, the first active language is used
        // instead; an empty active list makes first() throw NoSuchElementException.
        if (language !in languages) language = languages.first()
        openStore(language)

        listView = findViewById(R.id.blacklist_list)
        emptyView = findViewById(R.id.blacklist_empty)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        listView.adapter = adapter

        val spinner = findViewById<Spinner>(R.id.blacklist_language_spinner)
        spinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, languages.map { it.endonym },
        )
        // The spinner lists endonyms in the same order as languages, so the index of language
        // selects its own label.
        spinner.setSelection(languages.indexOf(language))
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?, view: android.view.View?,
                pos: Int, id: Long,
            ) {
                val picked = languages[pos]
                // The spinner can report the language already shown, for example its initial
                // selection; returning here avoids reopening the same store and a redundant
                // refresh.
                if (picked == language) return
                openStore(picked)
                refresh()
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        // Toggling only changes the filter that refresh applies; nothing in the store is touched.
        findViewById<CheckBox>(R.id.blacklist_show_bundled).setOnCheckedChangeListener { _, isChecked ->
            showBundled = isChecked
            refresh()
        }

        val categorySpinner = findViewById<Spinner>(R.id.blacklist_category)
        // Names are listed in BlacklistCategory.entries order, so the spinner position read by the
        // add button maps straight back to an entry, e.g. position 2 is entries[2].
        categorySpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            BlacklistCategory.entries.map { it.name },
        )
        val wordInput = findViewById<EditText>(R.id.blacklist_word)
        findViewById<Button>(R.id.blacklist_add).setOnClickListener {
            // Surrounding whitespace is trimmed, so an empty or blank input adds nothing.
            val word = wordInput.text.toString().trim()
            if (word.isNotEmpty()) {
                val category = BlacklistCategory.entries[categorySpinner.selectedItemPosition]
                // Manual entries are stamped with EDITOR_MANUAL and the current wall-clock time,
                // which the info dialog later shows.
                store.blacklist(word, category, BlacklistOrigin.EDITOR_MANUAL, System.currentTimeMillis())
                // The field is cleared only after the store call returns, then refresh shows the
                // new entry in collator order.
                wordInput.text.clear()
                refresh()
            }
        }

        listView.setOnItemClickListener { _, _, position, _ ->
            val word = words[position]
            // Dialog with the word, a copy and an info button, and a remove action.
            val wordLabel = TextView(this).apply {
                text = word
                // Zero width with weight 1 lets the label take all width the two buttons leave
                // free, pushing them to the row's end.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }
            val copyButton = squareIconButton("\uD83D\uDCCB",
                getString(R.string.copy_to_clipboard_action)).apply {
                setOnClickListener { copyToClipboard(word) }
            }
            val infoButton = squareIconButton("\u24D8",
                getString(R.string.blacklist_entry_info_action)).apply {
                setOnClickListener {
                    // If no entry is found for the word, tapping info does nothing.
                    val entry = store.blacklistEntry(word) ?: return@setOnClickListener
                    // Shows where the entry came from and when it was added; both can be copied.
                    val originLabel = when (entry.origin) {
                        BlacklistOrigin.GESTURE_G04 -> R.string.blacklist_origin_gesture_g04
                        BlacklistOrigin.ESCALATION -> R.string.blacklist_origin_escalation
                        BlacklistOrigin.W03_FORBID -> R.string.blacklist_origin_w03_forbid
                        BlacklistOrigin.EDITOR_MANUAL -> R.string.blacklist_origin_editor_manual
                        BlacklistOrigin.BACKUP_IMPORT -> R.string.blacklist_origin_backup_import
                        BlacklistOrigin.BUNDLED_SEED -> R.string.blacklist_origin_bundled_seed
                        BlacklistOrigin.UNKNOWN -> R.string.blacklist_origin_unknown
                    }
                    // Zero or negative timestamps show a dash instead of a date; e.g.
                    // addedAtMillis 0 gives "–".
                    val added = if (entry.addedAtMillis > 0) {
                        java.text.DateFormat.getDateTimeInstance(
                            java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
                        ).format(java.util.Date(entry.addedAtMillis))
                    } else "–"
                    val origin = getString(originLabel)
                    // Two lines, each a localized label, a colon and the value; the copy action
                    // puts the word in front as an extra first line.
                    val message = "${getString(R.string.blacklist_info_origin_label)}: " +
                        "$origin\n${getString(R.string.blacklist_info_added_label)}: $added"
                    val infoView = TextView(this@BlacklistActivity).apply {
                        setPadding(dp(20), dp(8), dp(20), 0)
                        text = message
                        setTextIsSelectable(true)
                    }
                    androidx.appcompat.app.AlertDialog.Builder(this@BlacklistActivity)
                        .setTitle(word)
                        .setView(infoView)
                        .setPositiveButton(R.string.blacklist_info_copy_action) { _, _ ->
                            copyToClipboard("$word\n$message")
                        }
                        .setNegativeButton(R.string.blacklist_info_close_action, null)
                        .show()
                }
            }
            val header = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                addView(wordLabel)
                addView(copyButton)
                addView(infoButton)
            }
            val headerContainer = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(20), dp(8), dp(20), 0)
                addView(header)
            }
            // Cancel only closes; the neutral button deletes the row whose wkey equals the
            // lowercased word and calls refresh, so words and adapter stay aligned after removal.
            val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.blacklist_entry_title)
                .setView(headerContainer)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.blacklist_remove_confirm_action) { _, _ ->
                    store.db.delete("blacklist", "wkey = ?", arrayOf(word.lowercase()))
                    Toast.makeText(this, getString(R.string.blacklist_removed, word), Toast.LENGTH_SHORT).show()
                    refresh()
                }
                .setPositiveButton("", null)
                .create()
            // The empty positive button stays invisible so it still takes its place in the button row.
            dialog.setOnShowListener {
                // Dialog buttons exist only once the dialog is shown, which is why this runs in
                // the show listener and the lookup is null-safe.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { button ->
                    button.visibility = View.INVISIBLE
                    button.isEnabled = false
                }
            }
            dialog.show()
        }

        refresh()
    }

    override fun onDestroy() {
        // Closes the store before super, releasing the database opened by the last openStore call.
        store.close()
        super.onDestroy()
    }

    fun openStore(lang: Language) {
        // The isInitialized check lets the first call from onCreate run without a store; later
        // calls close the previous language's store before replacing it.
        if (::store.isInitialized) store.close()
        // language is set before the new store opens, so refresh's collator and the spinner's
        // same-language check use the new value.
        language = lang
        store = SqliteDictionaryStore(this, DictionaryLoader.databaseName(lang))
    }

    fun refresh() {
        words.clear()
        // Reads every wkey in ascending SQL order; use closes the cursor even if reading throws.
        val all = store.db.rawQuery("SELECT wkey FROM blacklist ORDER BY wkey ASC", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
        // With showBundled false only words whose category is USER pass, so entries with a null or
        // any other category are hidden.
        words.addAll(all.filter { word ->
            showBundled || store.blacklistCategory(word) == BlacklistCategory.USER
        })
        // Locale-aware ordering replaces the SQL order, so words follow the collation rules of the
        // current language rather than raw key order.
        val collator = Collator.getInstance(Locale(language.code))
        words.sortWith(collator)
        adapter.clear()
        // Each row reads as the word, two spaces, then the category name in parentheses; a word
        // with no category gets empty parentheses.
        adapter.addAll(words.map { word ->
            val category = store.blacklistCategory(word)?.name ?: ""
            "$word  ($category)"
        })
        adapter.notifyDataSetChanged()
        // The empty-state text appears only when no word passed the filter.
        emptyView.visibility = if (words.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }
}
