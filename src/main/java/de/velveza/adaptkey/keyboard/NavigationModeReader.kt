/*
 * Holds the raw navigation-mode value and the vendor full-screen gesture flag as one value object.
 */
package de.velveza.adaptkey.keyboard

class NavigationModeReader {

    /** Rohwerte zum Navigationsmodus und zu herstellereigenen Vollbildgesten. */
    data class Raw(
        val navigationMode: Int?,
        val vendorFullScreenGestures: Boolean,
    )
}
