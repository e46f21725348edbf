package de.velveza.adaptkey.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import de.velveza.adaptkey.R
import java.io.File
import java.io.FileOutputStream

/**
 * The Tier-3 (on-device LM) model setup screen. AdaptKey ships no weights, so the user fetches the
 * SmolLM2-360M-Instruct model themselves and hands AdaptKey the file by importing it from Downloads
 * (copied into app-private storage).
 *
 * This activity opens the download URL in the user's browser, imports the picked file and removes an
 * installed model. Nothing here is sent anywhere by AdaptKey.
 *
 * The download happens in the browser, outside the app, so AdaptKey cannot verify it, resume it or show
 * progress; it accepts whatever file the user picks, checked by name only. The import can be slow, so it
 * runs on a background thread and reports back.
 */
class Tier3ModelActivity : SettingsScreenActivity() {
    /** Where the installed model lives. */
    private val modelDir get() = File(filesDir, "tier3-model")

    private lateinit var statusView: TextView
    private lateinit var downloadButton: Button
    private lateinit var importButton: Button
    private lateinit var removeButton: Button

    /**
     * Set while an import thread runs. It blocks a second import and keeps remove disabled so
     * nothing deletes files the thread is writing.
     */
    private var busy = false

    private val openDocument = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        // A cancelled picker returns no data, so nothing happens and busy stays false.
        if (uri != null) onFilePicked(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tier3_model)
        title = getString(R.string.c06_model_title)
        val root = findViewById<View>(R.id.tier3_root)
        // Read once, before any inset pass, so every pass restores the layout's own top padding
        // instead of adding to it.
        val baseTop = root.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            // Keep our base top padding and add only the bottom (navigation-bar) inset.
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(top = baseTop, bottom = bars.bottom)
            insets
        }

        statusView = findViewById(R.id.tier3_status)
        downloadButton = findViewById(R.id.tier3_download)
        importButton = findViewById(R.id.tier3_import)
        removeButton = findViewById(R.id.tier3_remove)

        downloadButton.setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://huggingface.co/HuggingFaceTB/SmolLM2-360M-Instruct/resolve/main/onnx/model_q4f16.onnx?download=true"),
                    ),
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.c06_model_no_browser, Toast.LENGTH_LONG).show()
            }
        }
        importButton.setOnClickListener {
            // Also catches a click that lands before setBusy has disabled the button.
            if (busy) return@setOnClickListener
            openDocument.launch(
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    type = "*/*" // the picker can't filter by name, so pick any file and name-check in onFilePicked
                    addCategory(Intent.CATEGORY_OPENABLE)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Only a hint to open the picker in Downloads; the user can still browse
                    // anywhere.
                    putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        DocumentsContract.buildDocumentUri(
                            "com.android.externalstorage.documents",
                            "primary:${Environment.DIRECTORY_DOWNLOADS}",
                        ),
                    )
                },
            )
        }
        // Disabled while busy, so this never deletes files the import thread is writing.
        removeButton.setOnClickListener {
            // Remove the model and any leftover .part staging file.
            File(modelDir, "model.onnx.part").delete()
            File(modelDir, "model.onnx").delete()
            EngineSync.sync(this)
            Toast.makeText(this, R.string.c06_model_removed, Toast.LENGTH_SHORT).show()
            refresh()
        }

        refresh()
    }

    fun refresh() {
        // Presence is judged only by the file existing; its size and content are not checked.
        val present = File(modelDir, "model.onnx").isFile
        statusView.text = getString(if (present) R.string.c06_model_present else R.string.c06_model_absent)
        // Stays disabled during an import even when an older model is installed.
        removeButton.isEnabled = present && !busy
    }

    /** The user picked a file; only the combined `model_q4f16.onnx` is accepted, anything else is rejected by name. */
    private fun onFilePicked(uri: Uri) {
        // For example, a document ID like "primary:Download/model_q4f16.onnx" yields
        // "model_q4f16.onnx".
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: ""
        if (name != "model_q4f16.onnx") {
            Toast.makeText(this, R.string.c06_model_wrong_file_named, Toast.LENGTH_LONG).show()
            return
        }
        // Disable the buttons before the thread starts so a second pick can't copy onto the same
        // .part file at once.
        setBusy(true)
        Thread {
            val ok =
                try {
                    modelDir.mkdirs()
                    val part = File(modelDir, "model.onnx.part")
                    // A null stream becomes an exception, so it reaches the catch and is reported
                    // as a failed import.
                    contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(part).use { output -> input.copyTo(output) }
                    } ?: error("could not open the selected file")
                    // Rename the staged file into place, which replaces an installed model at once.
                    val target = File(modelDir, "model.onnx")
                    // model.onnx is touched only after the whole read succeeded, so a failed read
                    // leaves an installed model as it was.
                    part.renameTo(target) && target.isFile
                } catch (e: Exception) {
                    false
                }
            // Views and toasts must be updated on the main thread.
            runOnUiThread {
                setBusy(false)
                if (ok) {
                    Toast.makeText(this, R.string.c06_model_imported_restart, Toast.LENGTH_LONG).show()
                    EngineSync.sync(this)
                } else {
                    Toast.makeText(this, R.string.c06_model_import_failed, Toast.LENGTH_LONG).show()
                }
                // Must follow setBusy(false), which enables remove unconditionally; refresh limits
                // it to when a model exists.
                refresh()
            }
        }.start()
    }

    fun setBusy(busy: Boolean) {
        this.busy = busy
        downloadButton.isEnabled = !busy
        importButton.isEnabled = !busy
        removeButton.isEnabled = !busy
    }
}
