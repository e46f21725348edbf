package de.velveza.adaptkey.touch

/** A key's id and its rectangle on the keyboard. */
data class KeyBox(
    @JvmField val id: String,
    @JvmField val left: Float,
    @JvmField val top: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float,
)
