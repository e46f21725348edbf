/*
 * Opens the detail dialog for a tapped row on one of two settings screens, working on the
 * activity's own members through run. For the blacklist screen it shows the word with copy and
 * info buttons and a remove action that deletes the key and calls refresh. For the learned-words
 * screen it builds an editable form of word, metadata, part-of-speech checkboxes and a lemma
 * spinner. Those views go to EntrySaveListener, EntryShowListener, EntryTextWatcher and
 * DialogActionListener, which act when the dialog is shown, edited, saved or the word is removed.
 */
package de.velveza.adaptkey.settings

import android.text.format.DateFormat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import de.velveza.adaptkey.R
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.squareIconButton
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.LearnedWordEntry
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.emoji.PanelClickListener

import java.util.Date
import java.util.LinkedHashMap

/**
 * Item-click listener for two screens. kind 0 serves BlacklistActivity and any other value
 * serves LearnedWordsActivity. A target of the wrong type makes the cast throw ClassCastException.
 */
class EntryClickListener(
    private val target: SettingsScreenActivity,
    private val kind: Int,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            // run makes the activity the receiver, so store, words, refresh and getString below
            // are its members and this is the activity used as Context.
            0 -> (target as BlacklistActivity).run {
                // position indexes the activity's words list, which refresh keeps in adapter-row order.
                val word = words[position]
                // Dialog with the word, a copy and an info button, and a remove action.
                val wordLabel = TextView(this).apply {
                    text = word
                    // Zero width and weight 1 let the label fill the row's free space and keep
                    // both buttons at the end.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                }
                val copyButton = squareIconButton("\uD83D\uDCCB",
                    getString(R.string.copy_to_clipboard_action)).apply {
                    setOnClickListener { copyToClipboard(word) }
                }
                val infoButton = squareIconButton("\u24D8",
                    getString(R.string.blacklist_entry_info_action)).apply {
                    setOnClickListener {
                        // With no entry for the word, tapping info opens nothing.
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
                        // Timestamps of zero or below print a dash; any positive value is
                        // formatted with the default locale's short date and time.
                        val added = if (entry.addedAtMillis > 0) {
                            java.text.DateFormat.getDateTimeInstance(
                                java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
                            ).format(java.util.Date(entry.addedAtMillis))
                        } else "–"
                        val origin = getString(originLabel)
                        val message = "${getString(R.string.blacklist_info_origin_label)}: " +
                            "$origin\n${getString(R.string.blacklist_info_added_label)}: $added"
                        val infoView = TextView(this@run).apply {
                            setPadding(dp(20), dp(8), dp(20), 0)
                            text = message
                            setTextIsSelectable(true)
                        }
                        // The copy action puts the word first, then the origin line and the added
                        // line.
                        androidx.appcompat.app.AlertDialog.Builder(this@run)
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
                // Cancel only closes; the neutral button deletes the row whose wkey is the
                // lowercased word, then refresh rebuilds words so later positions still match the
                // rows.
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
                    // getButton returns a view only after the dialog is shown, hence the show
                    // listener and the null-safe call.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.run {
                        visibility = View.INVISIBLE
                        isEnabled = false
                    }
                }
                dialog.show()
            }
            else -> (target as LearnedWordsActivity).run {
                // Here words holds LearnedWordEntry items in adapter-row order, so position
                // selects the tapped entry.
                val entry = words[position]
                // Single-line word input plus clipboard button.
                val wordInput = EditText(this).apply {
                    setText(entry.word)
                    // Puts the cursor after the last character, so typing appends to the word.
                    setSelection(text.length)
                    // Plain single-line text with keyboard suggestions turned off.
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    layoutParams = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f,
                    )
                }
                val copyButton = squareIconButton("\uD83D\uDCCB",
                    getString(R.string.copy_to_clipboard_action)).apply {
                    // The listener receives the input field itself rather than a fixed string,
                    // together with this activity and kind 3.
                    setOnClickListener(PanelClickListener(this@run, wordInput, 3))
                }
                val wordRow = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    addView(wordInput)
                    addView(copyButton)
                }
                // Read-only frequency and last-used metadata.
                val meta = TextView(this).apply {
                    // Frequency and last-used date share one line joined by a middle dot;
                    // lastTouched is shown as a date only, in the device's date format.
                    text = getString(R.string.learned_words_frequency_label, entry.frequency) +
                        "  ·  " + getString(
                        R.string.learned_words_last_used_label,
                        DateFormat.getDateFormat(this@run).format(Date(entry.lastTouched)),
                    )
                    setPadding(0, dp(8), 0, 0)
                }
                val saveHint = TextView(this).apply {
                    text = getString(R.string.learned_words_edit_hint)
                    setPadding(0, dp(4), 0, 0)
                }
                val categoryHeader = TextView(this).apply {
                    text = getString(R.string.learned_words_category_label)
                    setPadding(0, dp(12), 0, 0)
                }
                // One checkbox per selectable part of speech.
                val checks = LinkedHashMap<PartOfSpeech, CheckBox>()
                // LinkedHashMap keeps CATEGORY_CHOICES order, so the checkboxes are laid out in
                // that order and keyed by part of speech.
                for (category in LearnedWordsActivity.CATEGORY_CHOICES) {
                    checks[category] = CheckBox(this).also { box ->
                        box.text = getString(
                            when (category) {
                                // Any choice other than these five gets the generic other label.
                                PartOfSpeech.NOUN -> R.string.learned_words_category_noun
                                PartOfSpeech.VERB -> R.string.learned_words_category_verb
                                PartOfSpeech.ADJECTIVE -> R.string.learned_words_category_adjective
                                PartOfSpeech.PREPOSITION -> R.string.learned_words_category_preposition
                                PartOfSpeech.PROPER_NOUN -> R.string.learned_words_category_proper_noun
                                else -> R.string.learned_words_category_other
                            },
                        )
                        // Boxes start checked for every part of speech the entry already has.
                        box.isChecked = entry.partsOfSpeech.contains(category)
                    }
                }
                // Splits the boxes into rows of three; e.g. seven choices give rows of 3, 3 and 1.
                val checkRows = checks.values.chunked(3).map { rowChecks ->
                    LinearLayout(this).apply {
                        orientation = LinearLayout.HORIZONTAL
                        rowChecks.forEach { addView(it) }
                    }
                }
                val lemmaHeader = TextView(this).apply {
                    text = getString(R.string.learned_words_lemma_label)
                    setPadding(0, dp(12), 0, 0)
                }
                // Every other learned word is a lemma candidate; the selection is matched by value.
                val lemmaOptions = listOf(getString(R.string.learned_words_lemma_unknown)) +
                    allWords.filter { it.word != entry.word }.map { it.word }.sorted()
                val lemmaSpinner = Spinner(this).apply {
                    adapter = ArrayAdapter(
                        this@run, android.R.layout.simple_spinner_dropdown_item, lemmaOptions,
                    )
                    // Index 0 is the unknown label; a null lemma, or one absent from the options
                    // such as the entry's own word, falls back to 0. The other words are in plain
                    // String order, not collator order.
                    val idx = entry.lemma?.let { lemmaOptions.indexOf(it) }?.takeIf { it >= 0 } ?: 0
                    setSelection(idx)
                }
                val content = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dp(20), dp(8), dp(20), 0)
                    addView(wordRow)
                    addView(meta)
                    addView(saveHint)
                    addView(categoryHeader)
                    checkRows.forEach { addView(it) }
                    addView(lemmaHeader)
                    addView(lemmaSpinner)
                }
                // The save listener gets the same checks map, spinner and lemmaOptions list the
                // form was built from, so spinner positions line up with lemmaOptions; the neutral
                // button uses DialogActionListener kind 3 to forget the entry.
                val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(entry.word)
                    .setView(content)
                    .setPositiveButton(R.string.learned_words_save_action,
                        EntrySaveListener(this, entry, wordInput, checks, lemmaSpinner, lemmaOptions))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(R.string.learned_words_remove_confirm_action, DialogActionListener(this, entry, 3))
                    .create()
                // Both listeners are attached after create and before show, and each gets the
                // dialog, the input field and the original entry.
                dialog.setOnShowListener(EntryShowListener(dialog, wordInput, entry))
                wordInput.addTextChangedListener(EntryTextWatcher(dialog, wordInput, entry))
                dialog.show()
            }
        }
    }
}
