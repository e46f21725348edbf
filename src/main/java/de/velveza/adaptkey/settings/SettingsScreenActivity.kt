package de.velveza.adaptkey.settings

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

/**
 * Shared base of the settings screens: the title comes from each screen (manifest label or
 * setTitle), and the action bar's up arrow closes the screen, returning to the one that opened it.
 */
open class SettingsScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The framework action bar of the app theme; a theme without one simply shows no arrow.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
