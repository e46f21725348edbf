/*
 * Holds the raw navigation-mode value and the vendor full-screen gesture flag as one value object.
 */
package de.velveza.adaptkey.keyboard

class NavigationModeReader {

    /** Rohwerte zum Navigationsmodus und zu herstellereigenen Vollbildgesten. */
    data class Raw(
        val navigationMode: Int?,
        val vendorFullScreenGestures: Boolean,
    ) {
        /** Settings.Secure `navigation_mode` 0, 1 and 2; the vendor's full-screen gestures count as gestural. */
        val mode: NavigationMode
            get() = when {
                vendorFullScreenGestures || navigationMode == 2 -> NavigationMode.GESTURAL
                navigationMode == 0 -> NavigationMode.THREE_BUTTON
                navigationMode == 1 -> NavigationMode.TWO_BUTTON
                else -> NavigationMode.UNKNOWN
            }
    }
}
