package de.velveza.adaptkey.settings

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * The settings screens' shared insets listener: keeps a screen's root below the system bars by
 * setting its top padding to the layout's own top padding plus the bars' top inset. paddingTop is
 * read once before any inset pass, so repeated passes do not pile up. kind names the screen that
 * registered it (0 backup, 1 blacklist, 2 language packs, 3 calibration, 4 onboarding); all pad alike.
 */
class TopInsetPaddingListener(
    private val paddingTop: Int,
    val kind: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, paddingTop + bars.top, view.paddingRight, view.paddingBottom)
        // Returned unconsumed, so child views still receive them.
        return insets
    }
}
