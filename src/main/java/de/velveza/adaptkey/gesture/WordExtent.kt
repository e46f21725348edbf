package de.velveza.adaptkey.gesture

/**
 * Holds no state; only nests the Reclaim type.
 */
class WordExtent {
    /** The parts of a word on either side of the cursor. */
    data class Reclaim(val before: String, val after: String)
}
