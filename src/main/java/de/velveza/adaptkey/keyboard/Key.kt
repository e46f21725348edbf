package de.velveza.adaptkey.keyboard

data class Key(
    val label: String,
    val code: KeyCode,
    val char: Char? = null,
    /** Small hint shown on the key. */
    val hint: String? = null,
    /** Small hint anchored top-left of the key. */
    val leftHint: String? = null,
    /** Long-press alternatives. */
    val alternatives: List<String> = emptyList(),
    /** Show the popup on every tap rather than only after a hold. */
    val alternatingPopup: Boolean = false,
    /** Render with the special-key styling. */
    val specialStyling: Boolean = true,
    /** Relative width of the key within its row. */
    val weight: Float = 1f
) {
    /** Stable identity for animation/press — disambiguates labels sharing one KeyCode. */
    val id: String
        get() = when {
            // CHAR keys are told apart by char and TEXT keys by label. Every other key, including
            // a CHAR key without a char, falls back to its code name, so such keys sharing a code
            // share an id.
            code == KeyCode.CHAR && char != null -> "c:$char"
            code == KeyCode.TEXT -> "t:$label"
            else -> code.name
        }
}
