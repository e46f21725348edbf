package de.velveza.adaptkey.dictionary

/**
 * Ergebnis eines Teilerkenners.
 *
 * [left]/[right] sind die beobachteten Teile, [resolvedLeft]/[resolvedRight]
 * deren aufgelöste Formen. [confidence] gibt die Sicherheit der Teilung an.
 */
data class SplitResult(
    val left: String,
    val right: String,
    val resolvedLeft: String,
    val resolvedRight: String,
    val confidence: Double,
)
