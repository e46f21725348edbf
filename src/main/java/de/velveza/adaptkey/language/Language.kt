package de.velveza.adaptkey.language

/**
 * The languages the typing-suggestion model can write. English is always present; the others are
 * opt-in. [code] is the stable short code that identifies the language in profile artifacts.
 */
enum class Language(val code: String) {
    /**
     * Codes must stay unique because fromCode takes the first match. Constant names are persisted,
     * so renaming one loses installs.
     */
    ENGLISH("en"),

    /** German has diacritics, so it registers a folding. */
    GERMAN("de"),

    FRENCH("fr"),

    PORTUGUESE("pt"),

    ITALIAN("it");

    companion object {
        /** Resolves a [Language.code] to its [Language], or null for an unsupported code. */
        fun fromCode(code: String): Language? =
            entries.firstOrNull { it.code == code }
    }
}
