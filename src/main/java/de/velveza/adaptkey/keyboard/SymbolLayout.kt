/*
 * Builds symbol-page keys through two factories and shares the alternative lists offered for
 * brackets, operators, equals signs and function names.
 */
package de.velveza.adaptkey.keyboard

/**
 * Gemeinsame Aufbaustoffe der Symbolseiten.
 *
 * Einzelne Zeichen sind standardmäßig eine Einheit breit, Mehr-Zeichen-Texte zwei.
 */
internal object SymbolLayout {

    /**
     * The open and close lists are index-aligned, so position 1 is the square bracket in both.
     */
    val OPEN_BRACKET_ALTERNATIVES = listOf("(", "[", "{", "<")
    val CLOSE_BRACKET_ALTERNATIVES = listOf(")", "]", "}", ">")
    val MULTIPLY_ALTERNATIVES = listOf("*", "×", "·")
    val DIVIDE_ALTERNATIVES = listOf("/", "\\", "÷", ":")
    val EQUALS_ALTERNATIVES = listOf("=", "→", "≈", "≙")
    val TRIG_FUNCTION_ALTERNATIVES = listOf("sin", "cos", "tan", "log")

    /**
     * The label is the character itself unless an override label is given, and the width can be
     * changed per key.
     */
    fun charKey(
        char: Char,
        label: String? = null,
        alternatives: List<String> = emptyList(),
        weight: Float = 1f,
    ) = Key(
        label = label ?: char.toString(),
        code = KeyCode.CHAR,
        char = char,
        alternatives = alternatives,
        weight = weight,
    )

    /**
     * The width is always two units, and callers cannot change it.
     */
    fun textKey(
        text: String,
        label: String? = null,
        alternatives: List<String> = emptyList(),
    ) = Key(
        label = label ?: text,
        code = KeyCode.TEXT,
        alternatives = alternatives,
        weight = 2f,
    )
}
