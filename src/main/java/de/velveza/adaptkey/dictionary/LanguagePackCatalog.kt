/*
 * Holds a fixed list of downloadable language packs, each pairing a Language with the download
 * address of its zip archive and an integer version. The list is built once, on first access to
 * the object, and is exposed only through the read-only List type. Every address is the shared
 * base prefix plus a file name for that language, so changing the prefix moves all packs at once.
 */
package de.velveza.adaptkey.dictionary

import de.velveza.adaptkey.language.Language

/**
 * Katalog der herunterladbaren Sprachpakete mit Download-Adresse und Version.
 */
object LanguagePackCatalog {

    /**
     * One catalog row. As a data class, two rows are equal only when language, address and version
     * all match. Nothing here enforces one row per language; that holds only because of how
     * ENTRIES is written.
     */
    data class Entry(
        val language: Language,
        val downloadUrl: String,
        /** Version des Sprachpakets. */
        val version: Int,
    )

    /**
     * Ends in a slash, so each entry appends only the bare file name; without it the prefix and
     * file name would run together.
     */
    private const val BASE =
        "https://downloads.example/adaptkey/language-packs/"

    /**
     * Thirty-one rows, each for a different Language, in this order; for example, GERMAN gets the
     * prefix plus its own zip name, with version 54. Each language's version is counted
     * separately, so versions cannot be compared across rows.
     */
    val ENTRIES: List<Entry> = listOf(
        Entry(Language.GERMAN, "${BASE}adaptkey-lang-de.zip", version = 54),
        Entry(Language.GREEK, "${BASE}adaptkey-lang-el.zip", version = 7),
        Entry(Language.FRENCH, "${BASE}adaptkey-lang-fr.zip", version = 5),
        Entry(Language.SPANISH, "${BASE}adaptkey-lang-es.zip", version = 4),
        Entry(Language.PORTUGUESE, "${BASE}adaptkey-lang-pt.zip", version = 5),
        Entry(Language.ITALIAN, "${BASE}adaptkey-lang-it.zip", version = 4),
        Entry(Language.DUTCH, "${BASE}adaptkey-lang-nl.zip", version = 3),
        Entry(Language.POLISH, "${BASE}adaptkey-lang-pl.zip", version = 4),
        Entry(Language.TURKISH, "${BASE}adaptkey-lang-tr.zip", version = 3),
        Entry(Language.SWEDISH, "${BASE}adaptkey-lang-sv.zip", version = 4),
        Entry(Language.NORWEGIAN, "${BASE}adaptkey-lang-nb.zip", version = 4),
        Entry(Language.DANISH, "${BASE}adaptkey-lang-da.zip", version = 4),
        Entry(Language.FINNISH, "${BASE}adaptkey-lang-fi.zip", version = 4),
        Entry(Language.CZECH, "${BASE}adaptkey-lang-cs.zip", version = 4),
        Entry(Language.SLOVAK, "${BASE}adaptkey-lang-sk.zip", version = 4),
        Entry(Language.HUNGARIAN, "${BASE}adaptkey-lang-hu.zip", version = 4),
        Entry(Language.ROMANIAN, "${BASE}adaptkey-lang-ro.zip", version = 4),
        Entry(Language.CROATIAN, "${BASE}adaptkey-lang-hr.zip", version = 4),
        Entry(Language.BOSNIAN, "${BASE}adaptkey-lang-bs.zip", version = 4),
        Entry(Language.ESTONIAN, "${BASE}adaptkey-lang-et.zip", version = 4),
        Entry(Language.LATVIAN, "${BASE}adaptkey-lang-lv.zip", version = 3),
        Entry(Language.LITHUANIAN, "${BASE}adaptkey-lang-lt.zip", version = 4),
        Entry(Language.MALAY, "${BASE}adaptkey-lang-ms.zip", version = 3),
        Entry(Language.INDONESIAN, "${BASE}adaptkey-lang-id.zip", version = 3),
        Entry(Language.SWAHILI, "${BASE}adaptkey-lang-sw.zip", version = 3),
        Entry(Language.TAGALOG, "${BASE}adaptkey-lang-tl.zip", version = 3),
        Entry(Language.SERBIAN, "${BASE}adaptkey-lang-sr.zip", version = 2),
        Entry(Language.RUSSIAN, "${BASE}adaptkey-lang-ru.zip", version = 2),
        Entry(Language.UKRAINIAN, "${BASE}adaptkey-lang-uk.zip", version = 2),
        Entry(Language.AZERBAIJANI, "${BASE}adaptkey-lang-az.zip", version = 2),
        Entry(Language.UZBEK, "${BASE}adaptkey-lang-uz.zip", version = 3),
    )
}
