package de.velveza.adaptkey.settings

import android.os.Bundle

import androidx.preference.PreferenceFragmentCompat

import de.velveza.adaptkey.R

/**
 * The keyboard's settings screen (the input method's settings activity): hosts [SettingsFragment].
 */
class SettingsActivity : SettingsScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.settings_title)
        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    /** Every preference SettingsStore reads, plus the rows that open the other screens. */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            TODO("Settings screen: SettingsActivity with every preference SettingsStore reads")
        }
    }
}
