package de.velveza.adaptkey.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

/**
 * A list preference whose entry values are numbers, stored as an int (SettingsStore reads these keys
 * with getInt).
 */
class IntListPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs) {
    override fun persistString(value: String?): Boolean = persistInt(value!!.toInt())

    // Only called with a stored value present, so the fallback is never returned.
    override fun getPersistedString(defaultReturnValue: String?): String =
        getPersistedInt(0).toString()
}
