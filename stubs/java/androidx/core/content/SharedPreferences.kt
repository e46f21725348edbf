// Stand-in for androidx.core.content.edit (core-ktx extension on SharedPreferences): hands on to
// android.content.SharedPreferences.edit(), runs the block on the Editor, then apply().
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
