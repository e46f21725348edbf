/*
 * Exercises the service's extra surfaces through ImeHarness: the emoji panel and its search, the
 * extra row's buttons, clipboard chips, saved credentials and contact names. The row property
 * shows the extra row on every read, so each button click starts from a shown row; find walks the
 * view tree depth first for a TextView with exact text, and tapEmoji clicks one and settles. Each
 * test sets its own preferences, clipboard or provider before building the harness or acting,
 * since the service reads them from there.
 */
package de.velveza.adaptkey

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.SwitchPreferenceCompat
import de.velveza.adaptkey.credential.CredentialStore
import de.velveza.adaptkey.settings.SettingsActivity
import de.velveza.adaptkey.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The emoji panel, extra row, clipboard chip, saved credentials and contact names on the real service ([ImeHarness]). */
@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ImeHarness.text get() = edit.text.toString()
    /**
     * `also` calls showExtraRow on each access and returns the row itself, so callers get the
     * buttons with the row already shown.
     */
    private val ImeHarness.row get() = service.extraRow!!.also { service.showExtraRow() }
    private val ImeHarness.panel get() = service.emojiPanel!!

    /** The shown TextView under [root] reading [text]. */
    private fun find(root: View, text: String): TextView? = when {
        root is TextView -> root.takeIf { it.text == text }
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun ImeHarness.tapEmoji(emoji: String) {
        // The `!!` fails the test when no view shows that emoji.
        find(panel, emoji)!!.performClick()
        settle()
    }

    @Test
    fun anEmojiTappedInThePanelIsCommitted() {
        val ime = ImeHarness()
        ime.type("Hi")
        ime.row.emojiButton.performClick()
        // The panel takes the keyboard's place: one becomes visible as the other is gone.
        assertEquals(View.VISIBLE, ime.panel.visibility)
        assertEquals(View.GONE, ime.service.keyboardView!!.visibility)
        ime.settle()
        // The bar follows the committed word: no completions of "Hi" stay.
        assertTrue(ime.service.suggestionBar!!.words.none { it.startsWith("hi", true) })
        ime.tapEmoji("😃")
        assertEquals("Hi😃", ime.text)
    }

    @Test
    fun typingASearchListsMatchingEmojisAndTheBackKeyReturnsToTheLetters() {
        val ime = ImeHarness()
        ime.row.emojiButton.performClick()
        // After clicking the search field and a layout pass, typed letters go into the panel's
        // query, not the edit field.
        ime.panel.searchField.performClick()
        ime.layout()
        ime.type("hea")
        assertEquals("hea", ime.panel.query)
        assertTrue("💘" in ime.panel.shown)
        ime.tapEmoji("💘")
        assertEquals("💘", ime.text)
        // The back key closes the panel, so the next letter "a" goes into the field after the
        // emoji.
        ime.panel.backKey.performClick()
        ime.type("a")
        assertEquals("💘a", ime.text)
        assertEquals(View.GONE, ime.panel.visibility)
    }

    @Test
    fun theUrlButtonSwitchesTheBottomRowAndBack() {
        val ime = ImeHarness()
        // The default bottom row has no '/' key; the URL button adds it and a second click takes
        // it away.
        assertFalse(ime.keys.any { it.char == '/' })
        ime.row.urlButton.performClick()
        assertTrue(ime.keys.any { it.char == '/' })
        ime.row.urlButton.performClick()
        assertFalse(ime.keys.any { it.char == '/' })
    }

    @Test
    fun theGlideButtonFlipsThePreferenceAndTheSettingsSwitchFollows() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings fragment is built before the click, so the check shows its switch following
        // the preference while already shown.
        val fragment = activity.fragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
        val ime = ImeHarness()
        ime.row.glideButton.performClick()
        assertTrue(SettingsStore.prefs(app).getBoolean("d516_glide_typing", false))
        assertTrue(ime.service.settings.glideTypingEnabled)
        assertTrue(fragment.findPreference<SwitchPreferenceCompat>("d516_glide_typing")!!.isChecked)
    }

    @Test
    fun aCopiedLinkShowsAChipWhoseCodeButtonPastesTheCode() {
        val ime = ImeHarness(text = "Code: ")
        // The copied link gives three chips: the shortened link, the code taken from its last
        // segment, and a dismiss chip; pasting the code empties the bar.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "https://x.example/scan/ABC123"))
        ime.settle()
        val bar = ime.service.suggestionBar!!
        assertEquals(listOf("https://x.example/scan/…", "ABC123", "✕"), bar.words)
        find(bar, "ABC123")!!.performClick()
        assertEquals("Code: ABC123", ime.text)
        assertEquals(emptyList<String>(), bar.words)
    }

    @Test
    fun anEmailIsOfferedInTheFieldNextTimeButAPasswordIsNeverStored() {
        val email = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // start() after typing ends each session; only the email field's value is kept in the
        // credential store, and a new email field offers it first.
        ImeHarness(email).apply { type("anna@x.example") }.start()
        ImeHarness(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD).apply { type("secret") }.start()
        assertEquals(listOf("anna@x.example"), CredentialStore.list(app).map { it.value })
        val ime = ImeHarness(email)
        assertEquals("anna@x.example", ime.service.suggestionBar!!.words.first())
    }

    @Test
    fun aClipCopiedInAPasswordFieldIsMaskedButPastesItsText() {
        val ime = ImeHarness(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "hunter2"))
        ime.settle()
        val bar = ime.service.suggestionBar!!
        // In a password field both chips are masked with bullets, yet the first one pastes the
        // clip's clear text.
        assertEquals(listOf("••••••", "••••••", "✕"), bar.words)
        (bar.getChildAt(0) as TextView).performClick()
        assertEquals("hunter2", ime.text)
    }

    @Test
    fun aFieldWhoseHintNamesAUserNameOffersTheMostUsedNameFirst() {
        val ime = ImeHarness()
        // The hint is set before start(), so the new input view sees a field asking for a user
        // name.
        ime.edit.hint = "Your user name"
        ime.start()
        // Each round types a name, restarts, clears the text and restarts again, so one name is
        // entered twice and the other once.
        for (name in listOf("bob", "anna", "anna")) {
            ime.type(name)
            ime.start()
            ime.edit.setText("")
            ime.start()
        }
        val bar = ime.service.suggestionBar!!
        assertEquals(listOf("anna", "bob"), bar.words.take(2))
        // Names differing only in case must not appear twice in the bar.
        assertEquals(bar.words.distinctBy { it.lowercase() }, bar.words)
        val store = ime.service.engines.values.first().store
        val learned = store.learnedFrequencyOf("anna")
        find(bar, "anna")!!.performClick()
        assertEquals("anna", ime.text)
        // Picking the offered name leaves its learned frequency unchanged.
        assertEquals(learned, store.learnedFrequencyOf("anna"))
    }

    @Test
    fun aContactNameIsOfferedForItsStartOnlyWithTheSettingOn() {
        // The permission and the provider are set up once; each pass writes the setting before a
        // new harness reads it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        for (on in listOf(true, false)) {
            SettingsStore.prefs(app).edit().putBoolean("d191_contacts_suggestions_enabled", on).commit()
            val ime = ImeHarness()
            ime.type("Ann")
            ime.settle()
            assertEquals(on, "Annabel" in ime.service.suggestionBar!!.words)
        }
    }

    /** A contacts provider with one contact, Annabel. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, selection and sort and returns one row with a single value, which fits
         * a single-column projection.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("Annabel")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
