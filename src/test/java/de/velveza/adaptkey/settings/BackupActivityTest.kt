/*
 * Runs BackupActivity's export and import against app storage: dictionaries, preferences,
 * credentials and installed character n-grams. pick clicks a button, answers the picker with a
 * file Uri, then polls the result text while idling the main looper, because the worker's message
 * arrives later. The main test exports a populated state, edits the JSON, wipes everything and
 * imports it back. The second test feeds in a document with a newer formatVersion.
 */
package de.velveza.adaptkey.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import de.velveza.adaptkey.R
import de.velveza.adaptkey.backup.BackupFile
import de.velveza.adaptkey.credential.CredentialStore
import de.velveza.adaptkey.credential.LoginFieldKind
import de.velveza.adaptkey.dictionary.BlacklistCategory
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.dictionary.learn
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SettingsStore.prefs(app)

    /**
     * Loads every language store, runs block on the English one, closes all stores and returns the
     * block's result.
     */
    private fun <T> english(block: SqliteDictionaryStore.() -> T): T {
        val stores = DictionaryLoader.loadStores(app)
        return stores.getValue(Language.ENGLISH).block().also { stores.values.forEach { it.close() } }
    }

    // Clicks [button], answers the picker with [file] and waits for the worker's message.
    private fun pick(activity: BackupActivity, button: Int, file: File): String {
        // Clearing the text first lets the polling loop tell the new message from the previous
        // one.
        activity.resultView.text = ""
        activity.findViewById<Button>(button).performClick()
        // The click starts a picker for a result. Its intent is answered with RESULT_OK and the
        // file's Uri.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Waits at most 10 s, checking every 10 ms. On timeout the empty text is returned, and the
        // caller's assertion fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.resultView.text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity.resultView.text.toString()
    }

    @Test
    fun exportThenImportOnAFreshStateRestoresEverything() {
        english {
            // The word is learned twice; its frequency is captured below and must match after the
            // restore.
            learn("zorblat", null, PartOfSpeech.NOUN)
            learn("zorblat", null, PartOfSpeech.NOUN)
            blacklist("frobnic", BlacklistCategory.USER, BlacklistOrigin.EDITOR_MANUAL, 1234L)
            blacklist("grelp", BlacklistCategory.OFFENSIVE, BlacklistOrigin.EDITOR_MANUAL, 1234L)
        }
        val learned = english { learnedFrequencyOf("zorblat") }
        // German is recorded as installed at version 1 before the export.
        CharNgrams.addInstalled(app, Language.GERMAN, 1)
        prefs.edit().putInt("c03_max_suggestions", 5).putBoolean("d05_key_sound", true).commit()
        CredentialStore.add(app, "me@example.org", LoginFieldKind.EMAIL)
        val credentials = CredentialStore.list(app)
        val file = File(app.cacheDir, "backup.json")
        Robolectric.buildActivity(BackupActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals(app.getString(R.string.d278_export_success), pick(activity, R.id.backup_export, file))
            val json = JSONObject(file.readText())
            // Each exported setting is an object holding a type and a value.
            assertEquals(5, json.getJSONObject("settings").getJSONObject("c03_max_suggestions").getInt("value"))
            // An excluded key slipped into the document is not applied.
            json.getJSONObject("settings").put("d_diag_enabled", JSONObject().put("type", "boolean").put("value", true))
            file.writeText(json.toString())

            // The wipe clears settings, the credential preferences, the installed n-gram set and
            // every language's dictionary database.
            prefs.edit().clear().commit()
            app.getSharedPreferences("adaptkey_credentials", 0).edit().clear().commit()
            CharNgrams.saveInstalled(app, emptySet())
            Language.entries.forEach { app.deleteDatabase(DictionaryLoader.databaseName(it)) }

            val message = pick(activity, R.id.backup_import, file)
            // The message names English as imported and, on a second line, Deutsch as skipped.
            // German was recorded as installed before the export but not after the wipe.
            assertEquals(app.getString(R.string.backup_imported, "English") + "\n" + app.getString(R.string.backup_skipped, "Deutsch"), message)
        }
        // These checks run after the activity has closed. Both settings are back, the injected
        // excluded key is absent, and the credentials, learned frequency and both blacklist
        // categories match their state before the export.
        assertEquals(5, prefs.getInt("c03_max_suggestions", 0))
        assertEquals(true, prefs.getBoolean("d05_key_sound", false))
        assertFalse(prefs.contains("d_diag_enabled"))
        assertEquals(credentials, CredentialStore.list(app))
        assertEquals(learned, english { learnedFrequencyOf("zorblat") })
        assertEquals(BlacklistCategory.USER, english { blacklistCategory("frobnic") })
        assertEquals(BlacklistCategory.OFFENSIVE, english { blacklistCategory("grelp") })
    }

    @Test
    fun aDocumentOfANewerFormatIsRefused() {
        // A formatVersion one above FORMAT_VERSION must be refused with the too-new message.
        val file = File(app.cacheDir, "newer.json").apply { writeText("""{"formatVersion": ${BackupFile.FORMAT_VERSION + 1}}""") }
        Robolectric.buildActivity(BackupActivity::class.java).setup().use { controller ->
            assertEquals(app.getString(R.string.backup_format_too_new), pick(controller.get(), R.id.backup_import, file))
        }
    }
}
