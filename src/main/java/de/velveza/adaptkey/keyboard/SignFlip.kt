/*
 * Holds the outcome of a sign flip as a length to delete and a text to insert.
 */
package de.velveza.adaptkey.keyboard

internal object SignFlip {

    /** Ergebnis eines Vorzeichenwechsels: zu löschende Länge und einzufügender Text. */
    data class Result(val deleteLength: Int, val insertText: String)

    /**
     * Flips the sign of the number that ends right before the cursor ("12" → "-12" and back);
     * with no number there it types a minus.
     */
    fun flip(before: CharSequence): Result {
        var start = before.length
        while (start > 0 && (before[start - 1].isDigit() || before[start - 1] == '.' || before[start - 1] == ',')) start--
        val number = before.substring(start)
        if (number.isEmpty()) return Result(0, "-")
        return if (start > 0 && before[start - 1] == '-') Result(number.length + 1, number)
        else Result(number.length, "-$number")
    }
}
