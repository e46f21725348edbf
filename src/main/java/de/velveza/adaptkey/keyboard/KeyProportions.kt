package de.velveza.adaptkey.keyboard

/**
 * The key widths the user tunes, in letter-key units: the bottom row's space, comma and period,
 * and what backspace and shift get on top of their base width.
 */
data class KeyProportions(
    val spaceWeight: Float,
    val commaWeight: Float,
    val periodWeight: Float,
    val backspaceExtra: Float,
    val shiftExtra: Float,
) {
    val shiftWeight: Float
        get() = SIDE_KEY_WEIGHT + shiftExtra

    val backspaceWeight: Float
        get() = SIDE_KEY_WEIGHT + backspaceExtra

    /** Width of each of [letters] letter keys sharing a ten-unit third row with shift and backspace. */
    fun thirdRowLetterWeight(letters: Int): Float =
        (ROW_WEIGHT - shiftWeight - backspaceWeight) / letters

    companion object {
        /** Width of a ten-letter row. */
        const val ROW_WEIGHT = 10f

        /** Base width of shift and backspace. */
        const val SIDE_KEY_WEIGHT = 1.5f
    }
}
