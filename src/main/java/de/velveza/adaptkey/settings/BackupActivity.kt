package de.velveza.adaptkey.settings

import android.os.Bundle
import android.widget.TextView

/**
 * Exports settings, saved credentials and each language's learned data to a document, and imports
 * such a document.
 */
class BackupActivity : SettingsScreenActivity() {

    /** Shows the outcome of the last export or import. */
    lateinit var resultView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("Backup screen: export and import of settings, credentials and each language's learned data")
    }

    /** Disables the export and import buttons while a worker runs. */
    fun setBusy(busy: Boolean) {
        TODO("Backup screen: export and import of settings, credentials and each language's learned data")
    }
}
