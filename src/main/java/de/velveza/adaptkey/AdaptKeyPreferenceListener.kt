/*
 * Dispatches one SharedPreferences change callback by kind. Kinds 0, 1 and 2 pass it to the
 * service's settings, state and installed-languages handlers, which the service registers on their
 * preference files in onCreate. Any other kind treats the target as the settings fragment and
 * copies the stored glide typing flag into its switch.
 */
package de.velveza.adaptkey

import android.content.ComponentCallbacks
import android.content.SharedPreferences

import androidx.preference.SwitchPreferenceCompat

import de.velveza.adaptkey.settings.SettingsActivity

/**
 * target must match kind: an AdaptKeyService for 0 to 2, otherwise a
 * SettingsActivity.SettingsFragment, or the cast throws ClassCastException.
 */
class AdaptKeyPreferenceListener(
    private val target: ComponentCallbacks,
    private val kind: Int,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (kind) {
            0 -> AdaptKeyService.onSettingsChanged(target as AdaptKeyService, preferences, key)
            1 -> AdaptKeyService.onStateChanged(target as AdaptKeyService, preferences, key)
            2 -> AdaptKeyService.onInstalledLanguagesChanged(target as AdaptKeyService, preferences, key)
            else ->
                when (key) {
                    // Keeps the settings switch in step with the stored glide typing flag
                    "d516_glide_typing" -> {
                        val pref =
                            (target as SettingsActivity.SettingsFragment)
                                .findPreference<SwitchPreferenceCompat>("d516_glide_typing")
                        if (pref != null) {
                            pref.isChecked =
                                preferences.getBoolean(key, false)
                        }
                    }
                }
        }
    }
}
