package de.velveza.adaptkey.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat

import de.velveza.adaptkey.AdaptKeyUiTask
import de.velveza.adaptkey.R
import de.velveza.adaptkey.backup.BackupFile
import de.velveza.adaptkey.backup.BackupImporter
import de.velveza.adaptkey.language.Language

/**
 * Exports settings, saved credentials and each language's learned data to a document, and imports
 * such a document.
 */
class BackupActivity : SettingsScreenActivity() {

    /** Shows the outcome of the last export or import. */
    lateinit var resultView: TextView

    private lateinit var exportButton: Button
    private lateinit var importButton: Button

    private val createDocument = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // A cancelled picker returns no data, so nothing happens.
        val uri = result.data?.data ?: return@registerForActivityResult
        onWorker {
            // The worker posts AdaptKeyUiTask kind 7, which clears busy and shows the outcome.
            val outcome = runCatching { contentResolver.openOutputStream(uri)!!.use { BackupFile.export(this, it) } }
            AdaptKeyUiTask(this, outcome, 7)
        }
    }

    private val openDocument = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: return@registerForActivityResult
        onWorker {
            val message = try {
                message(contentResolver.openInputStream(uri)!!.use { BackupFile.import(this, it) })
            } catch (e: Exception) {
                getString(R.string.backup_import_failed)
            }
            AdaptKeyUiTask(this, message, 8)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)
        val root = findViewById<View>(R.id.backup_root)
        ViewCompat.setOnApplyWindowInsetsListener(root, TopInsetPaddingListener(root.paddingTop, 0))
        resultView = findViewById(R.id.backup_result)
        exportButton = findViewById(R.id.backup_export)
        importButton = findViewById(R.id.backup_import)
        exportButton.setOnClickListener {
            createDocument.launch(
                Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                    type = "application/json"
                    addCategory(Intent.CATEGORY_OPENABLE)
                    putExtra(Intent.EXTRA_TITLE, "adaptkey-backup.json")
                },
            )
        }
        importButton.setOnClickListener {
            openDocument.launch(
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    type = "application/json"
                    addCategory(Intent.CATEGORY_OPENABLE)
                },
            )
        }
    }

    /** Disables the export and import buttons while a worker runs. */
    fun setBusy(busy: Boolean) {
        exportButton.isEnabled = !busy
        importButton.isEnabled = !busy
    }

    // Runs [work] on a worker thread and posts the Runnable it returns to the UI thread.
    private fun onWorker(work: () -> Runnable) {
        setBusy(true)
        Thread { runOnUiThread(work()) }.start()
    }

    /** The import outcome as shown in [resultView], languages by their own names. */
    private fun message(result: BackupImporter.Result): String {
        if (result.formatTooNew) return getString(R.string.backup_format_too_new)
        val names = { codes: List<String> -> codes.joinToString { Language.fromCode(it)?.endonym ?: it } }
        val imported = names(result.importedLanguages).ifEmpty { getString(R.string.backup_no_languages) }
        val skipped = names(result.skippedLanguages)
        return getString(R.string.backup_imported, imported) +
            if (skipped.isEmpty()) "" else "\n" + getString(R.string.backup_skipped, skipped)
    }
}
