/*
 * Exercises LanguagePacksActivity on its German row: the download link, importing zip packs built
 * on the fly, version and language checks, and removal. It also checks DownloadFileSupport's age
 * test on cached files. The helpers walk the row's view tree by child index, so they depend on
 * that layout. import resets the toast log, clicks the row's import button and returns the toast
 * that follows. After an import, DictionaryLoader.loadStores seeds the German store from the
 * installed files.
 */
package de.velveza.adaptkey.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import de.velveza.adaptkey.R
import de.velveza.adaptkey.dictionary.DictionaryLoader
import de.velveza.adaptkey.dictionary.LanguagePackCatalog
import de.velveza.adaptkey.download.DownloadFileSupport
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.language.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class LanguagePacksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The installed German pack's files are expected under this directory.
     */
    private val packDir = File(app.filesDir, "language_packs/de")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Builds a German pack zip (manifest + the five tsv files) in the cache directory. */
    private fun pack(code: String, version: Int) = File(app.cacheDir, "pack-$code-$version.zip").also { file ->
        ZipOutputStream(file.outputStream()).use { zip ->
            val files = mapOf(
                "manifest.json" to """{"language":"$code","version":$version}""",
                "dict.tsv" to "Haus\t500\tNOUN\nund\t900\n", "bigram.tsv" to "das\tHaus\t40\n",
                "hints.tsv" to "", "abbreviations.tsv" to "", "diacritics.tsv" to "",
            )
            // putNextEntry closes the previous entry, so each file becomes its own entry; use
            // closes the stream after the last one.
            files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
    }

    /** The German row: the catalog's first entry. */
    private fun row(activity: LanguagePacksActivity) = (activity.scrollRoot.getChildAt(0) as LinearLayout).getChildAt(0) as LinearLayout
    /**
     * Child 1 of the row is the state text.
     */
    private fun state(activity: LanguagePacksActivity) = (row(activity).getChildAt(1) as TextView).text.toString()
    private fun button(activity: LanguagePacksActivity, textId: Int) =
        (row(activity).getChildAt(2) as LinearLayout).let { b -> (0 until b.childCount).map { b.getChildAt(it) as Button } }
            .single { it.text == activity.getString(textId) }

    /** Imports [zip] through the German row's import button and the picker; returns the toast. */
    private fun import(activity: LanguagePacksActivity, zip: File): String {
        // Resetting first means the returned toast can come only from this import.
        ShadowToast.reset()
        button(activity, R.string.packs_import_action).performClick()
        answerPicker(activity, zip)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun screen(block: (LanguagePacksActivity) -> Unit) =
        Robolectric.buildActivity(LanguagePacksActivity::class.java).setup().use { block(it.get()) }

    @Test
    fun importingGermanInstallsItAndTheLoaderSeedsItsStore() = screen { activity ->
        assertEquals(activity.getString(R.string.packs_not_installed), state(activity))
        button(activity, R.string.packs_download_action).performClick()
        // The download button opens the URL of the catalog's first entry.
        assertEquals(LanguagePackCatalog.ENTRIES[0].downloadUrl, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(activity.getString(R.string.d280_imported), import(activity, pack("de", 54)))
        // The empty tsv files are installed too.
        assertTrue(File(packDir, "dict.tsv").isFile && File(packDir, "diacritics.tsv").isFile)
        assertEquals(setOf(Language.GERMAN), CharNgrams.loadInstalled(app))
        assertEquals(54, CharNgrams.installedVersion(app, Language.GERMAN))
        // Installing German also makes it the active language.
        assertEquals("GERMAN", app.getSharedPreferences("adaptkey_state", 0).getString("active_language", null))
        assertEquals(activity.getString(R.string.packs_installed, 54), state(activity))
        val stores = DictionaryLoader.loadStores(app)
        val german = stores.getValue(Language.GERMAN)
        // The store keeps the capitalisation of Haus from dict.tsv, and the das→Haus bigram count.
        assertEquals("Haus", german.bundledCasingOf("haus"))
        assertEquals(40L, german.bigramFrequency("das", "Haus"))
        // Closes every store the loader opened.
        stores.values.forEach { it.close() }
    }

    @Test
    fun versionChecksSuppressTheUpdateAndRejectAnotherLanguage() = screen { activity ->
        import(activity, pack("de", 53))
        // After a version 53 import, the row offers an update, formatted with 54 and 53.
        assertEquals(activity.getString(R.string.packs_update_available, 54, 53), state(activity))
        // Re-importing the same version reports it as already current, and the row then shows it
        // as installed rather than offering the update.
        assertEquals(activity.getString(R.string.d280_already_current), import(activity, pack("de", 53)))
        assertEquals(activity.getString(R.string.packs_installed, 53), state(activity))
        // A lower version is refused, and so is a tr pack on the de row; neither changes the
        // installed version.
        assertEquals(activity.getString(R.string.d280_older_than_installed), import(activity, pack("de", 52)))
        assertEquals(activity.getString(R.string.d280_language_mismatch, "tr", "de"), import(activity, pack("tr", 60)))
        assertEquals(53, CharNgrams.installedVersion(app, Language.GERMAN))
    }

    @Test
    fun removingAPackDeletesFilesAndDatabase() = screen { activity ->
        import(activity, pack("de", 54))
        // Loading the stores creates the German database, so removal has a file to delete.
        DictionaryLoader.loadStores(app).values.forEach { it.close() }
        val database = app.getDatabasePath(DictionaryLoader.databaseName(Language.GERMAN))
        assertTrue(database.exists())
        button(activity, R.string.packs_remove_action).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Both the pack directory and the database file must be gone.
        assertFalse(packDir.exists() || database.exists())
        assertEquals(emptySet<Language>(), CharNgrams.loadInstalled(app))
        assertEquals(activity.getString(R.string.packs_not_installed), state(activity))
    }

    @Test
    fun onlyARecentDownloadIsDeleted() {
        val recent = File(app.cacheDir, "recent.zip").apply { writeText("x") }
        // Last modified an hour (3_600_000 ms) ago.
        val old = File(app.cacheDir, "old.zip").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 3_600_000) }
        // Only the fresh file is deleted, and the call returns true for it. The hour-old file is
        // kept, and the call returns false.
        assertTrue(DownloadFileSupport.deleteIfRecentlyCreated(app, Uri.fromFile(recent)))
        assertFalse(DownloadFileSupport.deleteIfRecentlyCreated(app, Uri.fromFile(old)))
        assertFalse(recent.exists())
        assertTrue(old.exists())
    }
}
