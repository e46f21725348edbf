// Stand-in for androidx.preference.PreferenceFragmentCompat: hands on to android.preference.PreferenceFragment
// (an android.app.Fragment: add it with the activity's fragmentManager). onCreate calls onCreatePreferences;
// setPreferencesFromResource hands on to addPreferencesFromResource; a click on a ListPreference goes, as in
// androidx, to onDisplayPreferenceDialog. Kotlin, because the typed
// findPreference<T> clashes with the framework's findPreference in Java.
package androidx.preference

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen

abstract class PreferenceFragmentCompat : PreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No screen here is opened on a nested root, so rootKey is always null.
        onCreatePreferences(savedInstanceState, null)
    }

    abstract fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)

    /** Inflates the XML; a non-null [key] shows the nested PreferenceScreen with that key instead. */
    fun setPreferencesFromResource(preferencesResId: Int, key: String?) {
        addPreferencesFromResource(preferencesResId)
        if (key != null) preferenceScreen = findPreference<PreferenceScreen>(key)
    }

    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference): Boolean {
        if (preference !is ListPreference) return super.onPreferenceTreeClick(preferenceScreen, preference)
        onDisplayPreferenceDialog(preference)
        return true
    }

    /** Shows the choice dialog of a clicked [ListPreference] (the stand-in's ListPreference shows none itself). */
    open fun onDisplayPreferenceDialog(preference: Preference) {
    }

    @Suppress("UNCHECKED_CAST")
    @JvmName("findPreferenceTyped")
    fun <T : android.preference.Preference> findPreference(key: CharSequence): T? = super.findPreference(key) as T?
}
