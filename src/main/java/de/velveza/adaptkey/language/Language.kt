package de.velveza.adaptkey.language

/**
 * The languages the typing-suggestion model can write. English is always present; the others are
 * opt-in. [code] is the stable short code that identifies the language in profile artifacts;
 * [endonym] is the language's name in itself.
 */
enum class Language(val code: String, val endonym: String) {
    /**
     * Codes must stay unique because fromCode takes the first match. Constant names are persisted,
     * so renaming one loses installs.
     */
    ENGLISH("en", "English"),

    /** German has diacritics, so it registers a folding. */
    GERMAN("de", "Deutsch"),

    FRENCH("fr", "Français"),

    PORTUGUESE("pt", "Português"),

    ITALIAN("it", "Italiano"),

    GREEK("el", "Ελληνικά"),

    SPANISH("es", "Español"),

    DUTCH("nl", "Nederlands"),

    POLISH("pl", "Polski"),

    TURKISH("tr", "Türkçe"),

    SWEDISH("sv", "Svenska"),

    NORWEGIAN("nb", "Norsk bokmål"),

    DANISH("da", "Dansk"),

    FINNISH("fi", "Suomi"),

    CZECH("cs", "Čeština"),

    SLOVAK("sk", "Slovenčina"),

    HUNGARIAN("hu", "Magyar"),

    ROMANIAN("ro", "Română"),

    CROATIAN("hr", "Hrvatski"),

    BOSNIAN("bs", "Bosanski"),

    ESTONIAN("et", "Eesti"),

    LATVIAN("lv", "Latviešu"),

    LITHUANIAN("lt", "Lietuvių"),

    MALAY("ms", "Bahasa Melayu"),

    INDONESIAN("id", "Bahasa Indonesia"),

    SWAHILI("sw", "Kiswahili"),

    TAGALOG("tl", "Tagalog"),

    SERBIAN("sr", "Српски"),

    RUSSIAN("ru", "Русский"),

    UKRAINIAN("uk", "Українська"),

    AZERBAIJANI("az", "Azərbaycanca"),

    UZBEK("uz", "Oʻzbekcha");

    companion object {
        /** Resolves a [Language.code] to its [Language], or null for an unsupported code. */
        fun fromCode(code: String): Language? =
            entries.firstOrNull { it.code == code }
    }
}
