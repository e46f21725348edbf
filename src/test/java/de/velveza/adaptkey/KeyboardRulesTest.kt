/*
 * Checks pure keyboard rules with plain JUnit and no Android runtime: the swipe ring between
 * letter and symbol pages, pulling a code out of clipboard text, and the key-adjacency edit
 * distance.
 */
package de.velveza.adaptkey

import de.velveza.adaptkey.keyboard.InputSurface
import de.velveza.adaptkey.keyboard.PanelNavigation
import de.velveza.adaptkey.suggestion.ClipboardExtraction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class KeyboardRulesTest {
    @Test
    fun swipePageWalksTheRingBothWays() {
        // Forward from letters goes to symbol page 2, forward again to page 1; backward from
        // letters lands on page 1, and backward from page 2 returns to the letters.
        val forward = PanelNavigation.swipePage(InputSurface.LETTERS, true, 1)
        assertEquals(PanelNavigation.Page(InputSurface.SYMBOLS, 2), forward)
        assertEquals(PanelNavigation.Page(InputSurface.SYMBOLS, 1), PanelNavigation.swipePage(forward.surface, true, forward.symbolPage))
        assertEquals(PanelNavigation.Page(InputSurface.SYMBOLS, 1), PanelNavigation.swipePage(InputSurface.LETTERS, false, 1))
        assertEquals(PanelNavigation.Page(InputSurface.LETTERS, 1), PanelNavigation.swipePage(InputSurface.SYMBOLS, false, 2))
        // the emoji panel swipes like the letters
        assertEquals(forward, PanelNavigation.swipePage(InputSurface.EMOJI, true, 1))
    }

    @Test
    fun firstCodeTakesQueryValueThenPathTail() {
        // A query value wins over the path, the last path segment is taken otherwise, plain text
        // yields its first word rather than the later code, and blank text yields null.
        assertEquals("ABC123", ClipboardExtraction.firstCode("https://pay.example/x?tx=ABC123&y=1"))
        assertEquals("ABC123", ClipboardExtraction.firstCode("https://x.example/scan/ABC123"))
        assertEquals("code", ClipboardExtraction.firstCode("code ABC12"))
        assertNull(ClipboardExtraction.firstCode("  "))
    }

    @Test
    fun weightedDistancePrefersAdjacentKeys() {
        val adjacency = buildKeyAdjacency(listOf("qwertyuiop", "asdfghjkl", "zxcvbnm"))
        // Costs: 0 for the same letter, 1 for keys adjacent in the three rows, 2 for any other
        // substitution.
        val cost = { a: Char, b: Char -> if (a == b) 0 else if (adjacency[a]?.contains(b) == true) 1 else 2 }
        assertEquals(0, weightedDistance("house", "house", 8, cost))
        // 'j' is next to 'u': cheaper than the far 'p'
        assertEquals(1, weightedDistance("hojse", "house", 8, cost))
        assertEquals(2, weightedDistance("hopse", "house", 8, cost))
        // an insertion costs two
        assertEquals(2, weightedDistance("hous", "house", 8, cost))
    }
}
