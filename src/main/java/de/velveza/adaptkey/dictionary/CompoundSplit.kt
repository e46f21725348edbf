package de.velveza.adaptkey.dictionary

internal object CompoundSplit {

    // Fugen elements between compound parts, longer ones first; "" stands for none.
    val FUGEN_ELEMENTS = listOf("es", "en", "er", "s", "n", "e", "")

    /**
     * A compound split; fugenElement is "" when the parts join directly.
     */
    internal data class Result(
        val firstPart: String,
        val fugenElement: String,
        val rest: String,
    )
}
