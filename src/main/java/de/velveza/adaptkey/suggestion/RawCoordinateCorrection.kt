package de.velveza.adaptkey.suggestion

/**
 * Holds only the Respelling type; no behaviour is defined here.
 */
class RawCoordinateCorrection {
    /** A respelling and its distance [gap]. */
    data class Respelling(
        val word: String,
        val gap: Double,
    )
}
