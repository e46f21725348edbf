/*
 * Implements CasingRules in two variants: DEFAULT uses Kotlin's locale-invariant casing, while
 * TURKISH maps 'i' to 'İ' when uppercasing and 'I' to 'ı' when lowercasing, passing other
 * characters through. The companion holds one shared instance of each variant.
 */
package de.velveza.adaptkey.capitalisation

enum class CasingVariant { DEFAULT, TURKISH }

class DefaultCasingRules(private val variant: CasingVariant) : CasingRules {

    override fun uppercaseFirst(word: String): String = when (variant) {
        CasingVariant.DEFAULT -> word.replaceFirstChar { it.uppercaseChar() }
        CasingVariant.TURKISH -> word.replaceFirstChar { first ->
            if (first == 'i') 'İ' else first.uppercaseChar()
        }
    }

    override fun lowercaseFirst(word: String): String = when (variant) {
        CasingVariant.DEFAULT -> word.replaceFirstChar { it.lowercaseChar() }
        CasingVariant.TURKISH -> word.replaceFirstChar { first ->
            if (first == 'I') 'ı' else first.lowercaseChar()
        }
    }

    override fun uppercaseAll(word: String): String = when (variant) {
        CasingVariant.DEFAULT -> word.uppercase()
        // Built character by character so each 'i' becomes 'İ', where locale-invariant uppercase()
        // would give 'I'; for example "istanbul" becomes "İSTANBUL".
        CasingVariant.TURKISH -> buildString(word.length) {
            for (ch in word) append(if (ch == 'i') 'İ' else ch.uppercaseChar())
        }
    }

    companion object {
        @JvmField
        val INSTANCE = DefaultCasingRules(CasingVariant.DEFAULT)

        @JvmField
        val TURKISH = DefaultCasingRules(CasingVariant.TURKISH)
    }
}
