/*
 * Holds the outcome of a sign flip as a length to delete and a text to insert.
 */
package de.velveza.adaptkey.keyboard

internal object SignFlip {

    /** Ergebnis eines Vorzeichenwechsels: zu löschende Länge und einzufügender Text. */
    data class Result(val deleteLength: Int, val insertText: String)
}
