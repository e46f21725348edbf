package de.velveza.adaptkey.touch

import de.velveza.adaptkey.keyboard.Key

/** A tap's ambiguity: its [ambiguity] and the key it was ambiguous with (null for NONE). */
data class AmbiguityResult(
    val ambiguity: TapAmbiguity,
    val alternative: Key?,
)
