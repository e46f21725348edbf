package de.velveza.adaptkey.emoji

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast

import de.velveza.adaptkey.R

/**
 * The emoji panel's click listener; kind decides how target and argument are cast. With target as
 * the panel, kind 0 selects the emoji in argument, kind 1 shows the category named in argument and
 * kind 2 starts the search. Kind 3 copies the text of the EditText in argument to the clipboard,
 * with target as the Context.
 */
class PanelClickListener(
    val target: Any,
    val argument: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as EmojiPanelView).onEmojiSelectedListener?.onEmojiSelected(argument as String)
            1 -> (target as EmojiPanelView).showCategory(argument as String)
            2 -> (target as EmojiPanelView).setSearchActive(true)
            3 -> {
                val context = target as Context
                val text = (argument as EditText).text.toString()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                Toast.makeText(context, context.getString(R.string.copy_to_clipboard_done, text), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
