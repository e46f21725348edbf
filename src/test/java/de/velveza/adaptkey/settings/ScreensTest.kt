/*
 * Robolectric tests drive the blacklist, learned-words, feature-overview and tier-3 model screens
 * as a user would, and check both the views and the dictionary store behind them. Data goes in
 * first through seed. It writes into the English SqliteDictionaryStore and closes every store
 * before the activity under test is built and opens its own. Dialogs are found through
 * Robolectric's latest-dialog shadow and searched by walking their view tree. Each button click is
 * followed by idling the main looper, so that posted work runs before the asserts. answerPicker,
 * shared outside the class, completes a pending file-pick request and waits for the toast that
 * follows.
 */
package de.velveza.adaptkey.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import de.velveza.adaptkey.R
import de.velveza.adaptkey.dictionary.BlacklistCategory
import de.velveza.adaptkey.dictionary.BlacklistOrigin
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.PartOfSpeech
import de.velveza.adaptkey.dictionary.SqliteDictionaryStore
import de.velveza.adaptkey.dictionary.WordEntry
import de.velveza.adaptkey.language.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Loads every language's store and runs the block on the English one. It then closes all of
     * them, so no store from seeding is still open when the activity opens its own.
     */
    private fun seed(block: SqliteDictionaryStore.() -> Unit) {
        val stores = DictionaryLoader.loadStores(app)
        stores.getValue(Language.ENGLISH).block()
        stores.values.forEach { it.close() }
    }

    /**
     * Robolectric's most recently shown dialog, which is the newest one when dialogs stack; the
     * cast fails if no dialog has been shown yet.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Walks the tree depth-first, putting each view before its children: a layout holding two
     * TextViews gives [layout, first text, second text].
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> AlertDialog.views() = all(window!!.decorView).filterIsInstance<T>()

    /**
     * Runs the tasks queued on the main looper, so that work a click posts has happened before the
     * next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * getButton gives null until the dialog is shown, so this is only called on a dialog already
     * on screen.
     */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * Compares rows by the adapter item's toString, which is how the expected strings such as "foo
     * (USER)" are written.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    @Test
    fun blacklistAddsShowsInfoAndRemoves() {
        Robolectric.buildActivity(BlacklistActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals("English", activity.findViewById<Spinner>(R.id.blacklist_language_spinner).selectedItem)
            val field = activity.findViewById<EditText>(R.id.blacklist_word)
            // The word field has the screen's width to itself, not what the category and Add leave.
            assertEquals((field.parent as View).run { width - paddingLeft - paddingRight }, field.width)
            field.setText("foo")
            activity.findViewById<Button>(R.id.blacklist_add).performClick()
            val list = activity.findViewById<ListView>(R.id.blacklist_list)
            // A row is the word, two spaces, then the category in parentheses; a word typed on
            // this screen is filed under USER.
            assertEquals(listOf("foo  (USER)"), rows(list))
            list.performItemClick(null, 0, 0)
            val entryDialog = dialog()
            // The Info button opens a second dialog, so the following dialog() call returns that
            // info dialog while entryDialog still refers to the entry dialog.
            entryDialog.views<Button>().first { it.contentDescription == "Info" }.performClick()
            val info = dialog().views<TextView>().first { it.text.startsWith("Origin") }.text.toString()
            // Besides the "Origin: editor" line, the text must not end in "–", so Added has to
            // show a real value.
            assertTrue(info, info.startsWith("Origin: editor\nAdded: ") && !info.endsWith("–"))
            // The neutral button of the entry dialog removes the word; afterwards the list is
            // empty and the empty-state view is shown.
            click(entryDialog, DialogInterface.BUTTON_NEUTRAL)
            assertEquals(emptyList<String>(), rows(list))
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.blacklist_empty).visibility)
        }
    }

    @Test
    fun blacklistListsBundledEntriesOnlyWhenAsked() {
        seed { blacklist("teh", BlacklistCategory.CONFUSABLE, BlacklistOrigin.BUNDLED_SEED, 0) }
        Robolectric.buildActivity(BlacklistActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.findViewById<ListView>(R.id.blacklist_list)
            // The seeded entry has the BUNDLED_SEED origin, so it stays hidden until the
            // show-bundled box is ticked.
            assertEquals(emptyList<String>(), rows(list))
            activity.findViewById<CheckBox>(R.id.blacklist_show_bundled).performClick()
            assertEquals(listOf("teh  (CONFUSABLE)"), rows(list))
        }
    }

    /**
     * The timestamp grows with the position, so "apple", "Banana", "apples" are stored at 1000,
     * 2000 and 3000 ms and later words count as more recent.
     */
    private fun learned(vararg words: String) = seed {
        words.forEachIndexed { i, w -> putWord("learned", w, 2, setOf(PartOfSpeech.NOUN), 1000L * (i + 1), null) }
    }

    private fun openEntry(activity: LearnedWordsActivity, position: Int): AlertDialog {
        activity.findViewById<ListView>(R.id.learned_words_list).performItemClick(null, position, 0)
        return dialog()
    }

    @Test
    fun learnedWordsListsWithoutLemmaAndSortsByRecency() {
        learned("apple", "Banana", "apples")
        seed { setLearnedLemma("apples", "apple") }
        Robolectric.buildActivity(LearnedWordsActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.findViewById<ListView>(R.id.learned_words_list)
            // "apples" is missing because setLearnedLemma gave it the lemma "apple".
            assertEquals(listOf("apple", "Banana"), rows(list))
            val sort = activity.findViewById<Spinner>(R.id.learned_words_sort_spinner)
            // Calls the listener directly with position 0. Banana, stored at 2000 ms, now comes
            // before apple at 1000 ms, so this order is newest first.
            sort.onItemSelectedListener!!.onItemSelected(sort, null, 0, 0)
            assertEquals(listOf("Banana", "apple"), rows(list))
        }
    }

    @Test
    fun learnedWordEditSavesCasingAndPartsOfSpeech() {
        learned("zorbly")
        Robolectric.buildActivity(LearnedWordsActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val dialog = openEntry(activity, 0)
            val input = dialog.views<EditText>().single()
            input.setText("zorblx")
            // "zorblx" changes a letter and keeps Save disabled; "Zorbly" only changes the casing
            // and enables it.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
            input.setText("Zorbly")
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
            // The boxes are keyed by label. learned() stored NOUN, so the first click clears Noun
            // and the second sets Verb, leaving {VERB}.
            val boxes = dialog.views<CheckBox>().associateBy { it.text.toString() }
            boxes.getValue("Noun").performClick()
            boxes.getValue("Verb").performClick()
            click(dialog, DialogInterface.BUTTON_POSITIVE)
            val saved = activity.store.learnedWordsWithTimestamp().single()
            assertEquals("Zorbly", saved.word)
            assertEquals(setOf(PartOfSpeech.VERB), saved.partsOfSpeech)
        }
    }

    @Test
    fun removingALearnedWordMarksItPendingUnlessBundled() {
        learned("zorbly", "house")
        seed { bulkImport(listOf(WordEntry("house", 50, emptySet(), null)), emptyList()) }
        Robolectric.buildActivity(LearnedWordsActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The two neutral clicks remove both words. "house" was also added through bulkImport
            // and gets no pending mark, while "zorbly" does.
            click(openEntry(activity, 0), DialogInterface.BUTTON_NEUTRAL)
            assertNull(activity.store.pendingBlacklistedSince("house"))
            click(openEntry(activity, 0), DialogInterface.BUTTON_NEUTRAL)
            assertNotNull(activity.store.pendingBlacklistedSince("zorbly"))
            assertEquals(activity.getString(R.string.learned_words_removed_pending, "zorbly"), ShadowToast.getTextOfLatestToast())
            assertTrue(activity.store.learnedWordsWithTimestamp().isEmpty())
        }
    }

    @Test
    fun featureOverviewShowsEveryEntryAndTheFooter() {
        Robolectric.buildActivity(FeatureOverviewActivity::class.java).setup().use { controller ->
            val list = controller.get().findViewById<LinearLayout>(R.id.feature_overview_list)
            // There are 39 entry rows, each a ViewGroup whose first child is the title, plus the
            // footer TextView as the 40th child.
            assertEquals(40, list.childCount)
            val titles = (0 until 39).map { ((list.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() }
            // All 39 titles are non-blank and distinct.
            assertEquals(39, titles.filter { it.isNotBlank() }.toSet().size)
            assertEquals(app.getString(R.string.d89_footer_note), (list.getChildAt(39) as TextView).text.toString())
        }
    }

    private fun pick(activity: Tier3ModelActivity, file: File) {
        activity.findViewById<Button>(R.id.tier3_import).performClick()
        answerPicker(activity, file)
    }

    @Test
    fun tier3ImportsTheModelByNameAndRemovesIt() {
        Robolectric.buildActivity(Tier3ModelActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val installed = File(activity.filesDir, "tier3-model/model.onnx")
            pick(activity, File(activity.cacheDir, "model.bin").apply { writeText("weights") })
            // model.bin is rejected by its name: the wrong-file toast shows and nothing is
            // installed.
            assertEquals(activity.getString(R.string.c06_model_wrong_file_named), ShadowToast.getTextOfLatestToast())
            assertFalse(installed.exists())
            // answerPicker waits until a toast exists, so clearing the first one makes the next
            // pick wait for its own toast instead of returning at once.
            ShadowToast.reset()
            // A file named model_q4f16.onnx is imported and stored as model.onnx, with its content
            // unchanged.
            pick(activity, File(activity.cacheDir, "model_q4f16.onnx").apply { writeText("weights") })
            assertEquals(activity.getString(R.string.c06_model_imported_restart), ShadowToast.getTextOfLatestToast())
            assertEquals("weights", installed.readText())
            val status = activity.findViewById<TextView>(R.id.tier3_status)
            assertEquals(activity.getString(R.string.c06_model_present), status.text.toString())
            activity.findViewById<Button>(R.id.tier3_remove).performClick()
            assertFalse(installed.exists())
            assertEquals(activity.getString(R.string.c06_model_absent), status.text.toString())
        }
    }

    @Test
    fun tier3PreferenceLabelFollowsTheModelFile() {
        // Builds a new preference on each call, so the label reflects whether the model file
        // exists at that moment.
        val label = { Tier3ModelPreference(app).getView(null, null).requireViewById<Button>(R.id.tier3_pref_setup).text.toString() }
        assertEquals(app.getString(R.string.c06_model_pref_setup_now), label())
        // Writes the file directly, without the activity, to show that the label depends only on
        // the file.
        File(app.filesDir, "tier3-model").mkdirs()
        File(app.filesDir, "tier3-model/model.onnx").writeText("weights")
        assertEquals(app.getString(R.string.c06_model_pref_ready), label())
    }
}

/** Answers the file picker that [activity] started with [file], then waits for the import's toast. */
internal fun answerPicker(activity: Activity, file: File) {
    // Takes the recorded start-for-result request; this fails if the activity started none.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    // Robolectric delivers the result to onActivityResult under the request's code, which
    // ComponentActivity hands to the launcher that made the request.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    // Polls every 10 ms for up to 10 s instead of idling once, so the toast can come from work
    // that finishes later. At the deadline it returns even without a toast and leaves the failure
    // to the caller's asserts.
    val deadline = System.currentTimeMillis() + 10_000
    while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
