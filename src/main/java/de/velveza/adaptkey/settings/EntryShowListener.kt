/*
 * Sets the OK button once the dialog appears, enabled only if the input matches the entry's word
 * ignoring case; the button is looked up null-safely.
 */
package de.velveza.adaptkey.settings

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import de.velveza.adaptkey.dictionary.LearnedWordEntry

internal class EntryShowListener(val dialog: AlertDialog, val text: EditText, val entry: LearnedWordEntry) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                text.text.toString().equals(entry.word, ignoreCase = true)
    }
}
