package de.velveza.adaptkey.settings

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.Preference
import android.widget.Toast

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat

import de.velveza.adaptkey.AdaptKeyPreferenceListener
import de.velveza.adaptkey.R
import de.velveza.adaptkey.diagnostics.DiagnosticLog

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
        // Held here: the preferences keep their change listeners only weakly.
        private val glideListener = AdaptKeyPreferenceListener(this, 3)

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            // Contact suggestions need READ_CONTACTS; switching them on asks for it.
            findPreference<Preference>("d191_contacts_suggestions_enabled")!!.setOnPreferenceChangeListener { _, on ->
                if (on == true && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
                }
                true
            }
            findPreference<Preference>("d_diag_log")!!.setOnPreferenceClickListener { showDiagnostics(); true }
            // The glide switch follows d516_glide_typing when it is changed elsewhere (the keyboard's extra row).
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(glideListener)
        }

        override fun onDestroy() {
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(glideListener)
            super.onDestroy()
        }

        /** The choice dialog: picking an item stores its value only if the change listener accepts it. */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            val list = preference as ListPreference
            AlertDialog.Builder(activity)
                .setTitle(list.title)
                .setSingleChoiceItems(list.entries, list.findIndexOfValue(list.value), DialogActionListener(list.entryValues, list, 4))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        /** The diagnostic log's entries, oldest first, with a button that copies them. */
        private fun showDiagnostics() {
            val text = DiagnosticLog.buffer.entries().joinToString("\n") { "${it.timestampMs} ${it.message}" }
            AlertDialog.Builder(activity)
                .setTitle(R.string.settings_d_diag_log)
                .setMessage(text.ifEmpty { getString(R.string.settings_d_diag_empty) })
                .setPositiveButton(R.string.settings_d_diag_copy) { _, _ ->
                    activity.getSystemService(ClipboardManager::class.java)!!
                        .setPrimaryClip(ClipData.newPlainText(getString(R.string.settings_d_diag_log), text))
                    Toast.makeText(activity, R.string.settings_d_diag_copied, Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
