package de.velveza.adaptkey.emoji

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast

import de.velveza.adaptkey.R

/**
 * The emoji panel's click listener; kind decides how target and argument are cast. Kind 3 copies the
 * text of the EditText in argument to the clipboard, with target as the Context.
 */
class EmojiPanelViewLambda3(
    val target: Any,
    val argument: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                val context = target as Context
                val text = (argument as EditText).text.toString()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                Toast.makeText(context, context.getString(R.string.copy_to_clipboard_done, text), Toast.LENGTH_SHORT).show()
            }
            else -> TODO("Emoji panel with search, extra row, clipboard chip, saved credentials, contact names")
        }
    }
}
