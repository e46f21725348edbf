/*
 * Picks the page a swipe leads to by stepping forward or backward through a fixed three-page ring.
 */
package de.velveza.adaptkey.keyboard

/**
 * GUI-freie Logik der Wischgesten und Seitenwahl.
 */
internal object PanelNavigation {

    data class Page(val surface: InputSurface, val symbolPage: Int)

    /**
     * The ring order sets the swipe order: forward from letters goes to symbol page 2, then symbol
     * page 1, then back to letters.
     */
    val SWIPE_CYCLE = listOf(
        Page(InputSurface.LETTERS, 1),
        Page(InputSurface.SYMBOLS, 2),
        Page(InputSurface.SYMBOLS, 1),
    )

    /**
     * Nächste Oberfläche per Wischgeste.
     *
     * Emoji behandelt wie Buchstaben, damit ein Seitenwechsel dort dorthin mündet.
     */
    fun swipePage(current: InputSurface, forward: Boolean, symbolPage: Int): Page {
        val surface = if (current == InputSurface.EMOJI) InputSurface.LETTERS else current
        var index = SWIPE_CYCLE.indexOfFirst { page ->
            page.surface == surface &&
                (surface != InputSurface.SYMBOLS || page.symbolPage == symbolPage)
        }
        /**
         * If no entry matches, for example a symbol page outside the ring, the step starts from
         * the letters position.
         */
        if (index < 0) index = 0
        val size = SWIPE_CYCLE.size
        /**
         * Adding size keeps backward steps non-negative: from letters, (0 - 1 + 3) % 3 = 2 gives
         * symbol page 1.
         */
        index = if (forward) (index + 1) % size else (index - 1 + size) % size
        return SWIPE_CYCLE[index]
    }

}
