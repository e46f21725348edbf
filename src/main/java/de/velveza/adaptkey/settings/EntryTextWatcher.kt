/*
 * Re-checks the OK button after every edit of the word input, enabling it only while the text
 * equals the entry's word ignoring case; for the word "berlin", "Berlin" enables OK and "Berlins"
 * disables it.
 */
package de.velveza.adaptkey.settings

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import de.velveza.adaptkey.dictionary.LearnedWordEntry

internal class EntryTextWatcher(val dialog: AlertDialog, val editText: EditText, val entry: LearnedWordEntry) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(e: Editable?) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                editText.text.toString().equals(entry.word, ignoreCase = true)
    }
}
