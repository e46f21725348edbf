package de.velveza.adaptkey.prediction

/**
 * A request to find every in-dictionary word in a single word's family.
 *
 * @property word The lemma whose family is being looked up.
 * @property sentence The full sentence as context.
 */
data class Tier3FamilyRequest(
    val word: String,
    val sentence: String = "",
)
