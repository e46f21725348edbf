package de.velveza.adaptkey.prediction

/**
 * @property input The word the user is currently typing.
 * @property previousWord The word immediately before [input], if any.
 * @property sentence The sentence so far.
 */
data class Tier3Request(
    val input: String,
    val previousWord: String?,
    val sentence: String,
)
