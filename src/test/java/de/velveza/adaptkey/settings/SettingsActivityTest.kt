/*
 * Robolectric tests open SettingsActivity's preference fragment and check its rows against
 * SettingsStore. Every exported key has a row, opening the screen stores each default without
 * changing what SettingsStore.load returns, and switch and list clicks write values that load
 * reads back. The controller is built in a field but set up inside each test, so a test can read
 * the settings before the screen first opens; the fragment getter works only after setup. Other
 * tests check that rows start their activities, that contact suggestions request the contacts
 * permission, and that the diagnostics row copies the log to the clipboard.
 */
package de.velveza.adaptkey.settings

import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.os.Looper
import android.preference.Preference
import android.widget.Button
import android.widget.FrameLayout
import androidx.preference.ListPreference
import de.velveza.adaptkey.AdaptKeyService
import de.velveza.adaptkey.R
import de.velveza.adaptkey.diagnostics.DiagnosticLog
import de.velveza.adaptkey.dictionary.AutoSplitMode
import de.velveza.adaptkey.dictionary.AutocorrectAggressiveness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Serves only as the Context handed to SettingsStore.load.
     */
    private val service = Robolectric.buildService(AdaptKeyService::class.java).get()
    private val controller = Robolectric.buildActivity(SettingsActivity::class.java)
    private val activity get() = controller.get()
    private val fragment get() = activity.fragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment

    private fun click(key: String) = fragment.findPreference<Preference>(key)!!.performClick(fragment.preferenceScreen)

    /**
     * The click opens the fragment's list dialog. The row at the value's index is then picked;
     * findIndexOfValue gives -1 for a value the list does not have.
     */
    private fun choose(key: String, value: String) {
        click(key)
        val list = fragment.findPreference<ListPreference>(key)!!
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, list.findIndexOfValue(value), 0)
    }

    @Test
    fun listsEveryKeyWithTheStoresDefaults() {
        val before = SettingsStore.load(service)
        controller.setup()
        // d_diag_enabled has a row but is not in the export order, which is why the stored count
        // below adds 1.
        for (key in SettingsStore.EXPORT_SETTINGS_KEY_ORDER + "d_diag_enabled") {
            assertTrue(key, fragment.findPreference<Preference>(key) != null)
        }
        // Opening the screen stored every default, with the type SettingsStore reads, and changed nothing.
        assertEquals(SettingsStore.EXPORT_SETTINGS_KEY_ORDER.size + 1, SettingsStore.prefs(activity).all.size)
        assertEquals(before, SettingsStore.load(service))
    }

    @Test
    fun switchAndListsWriteWhatTheStoreReads() {
        controller.setup()
        // A single click leaves apostropheKeyEnabled true, so the switch starts off.
        click("d515_apostrophe_key")
        choose("d353_autocorrect_aggressiveness", "aggressive")
        choose("c03_max_suggestions", "5")
        val settings = SettingsStore.load(service)
        assertTrue(settings.apostropheKeyEnabled)
        assertEquals(AutocorrectAggressiveness.AGGRESSIVE, settings.autocorrectAggressiveness)
        assertEquals(5, settings.suggestionConfig.maxSuggestions)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun listDialogWritesOnlyWhatTheChangeListenerAccepts() {
        controller.setup()
        // The listener refuses every value, so the mode keeps its default SUGGEST and the dialog
        // still closes.
        fragment.findPreference<ListPreference>("d352_auto_split_mode")!!.setOnPreferenceChangeListener { _, _ -> false }
        choose("d352_auto_split_mode", "auto")
        assertEquals(AutoSplitMode.SUGGEST, SettingsStore.load(service).autoSplitMode)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun rowsOpenTheirScreens() {
        controller.setup()
        val rows = mapOf(
            "blacklist" to BlacklistActivity::class, "learned_words" to LearnedWordsActivity::class,
            "language_packs" to LanguagePacksActivity::class, "backup" to BackupActivity::class,
            "calibration" to CalibrationActivity::class, "feature_overview" to FeatureOverviewActivity::class,
        )
        // nextStartedActivity takes the started intents in order, so each check sees the launch
        // from that row's click.
        for ((key, screen) in rows) {
            click(key)
            assertEquals(screen.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // For the model row, the click goes to the row's own setup button rather than to the
        // preference itself.
        val row = fragment.findPreference<Preference>("c06_model")!!.getView(null, FrameLayout(activity))
        row.findViewById<Button>(R.id.tier3_pref_setup)!!.performClick()
        assertEquals(Tier3ModelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun contactSuggestionsAskForContacts() {
        controller.setup()
        click("d191_contacts_suggestions_enabled")
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun diagnosticsRowShowsAndCopiesTheLog() {
        controller.setup()
        val row = fragment.findPreference<Preference>("d_diag_log")!!
        assertFalse(row.isEnabled)
        click("d_diag_enabled")
        assertTrue(row.isEnabled)
        // DiagnosticLog.enabled is set directly around record, apart from the preference switched
        // on above.
        DiagnosticLog.enabled = true
        DiagnosticLog.record("glide start")
        DiagnosticLog.enabled = false
        click("d_diag_log")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the copy posted by the dialog button run before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle()
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // Some prefix comes before the recorded text, hence endsWith with a leading space.
        assertTrue(clip.getItemAt(0).text.endsWith(" glide start"))
    }
}
