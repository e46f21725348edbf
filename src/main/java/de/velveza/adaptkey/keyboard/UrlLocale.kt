/*
 * Maps a locale's country to its ccTLD, using the lowercased country code unless the override
 * table says otherwise.
 */
package de.velveza.adaptkey.keyboard

import java.util.Locale

/**
 * Länderspezifische Top-Level-Domain zum Gebietsschema.
 *
 * Grundregel ist der kleingeschriebene Ländercode. Nur abweichende
 * Einträge stehen als Sonderfälle in der Tabelle.
 */
internal object UrlLocale {

    /** Abweichende ccTLDs je ISO-3166-1-Land; `null` bedeutet keine ccTLD. */
    val CCTLD_OVERRIDES = mapOf(
        "GB" to "co.uk",
        "US" to null,
    )

    /** ccTLD des Gebietsschemas ohne Punkt, oder `null` ohne Land. */
    @JvmStatic
    fun ccTldFor(locale: Locale): String? {
        val country = locale.country
        if (country.isBlank()) return null
        // The membership test is needed because US maps to null, so getValue returns null instead
        // of the fallback; GB gives co.uk and DE gives de.
        return if (country in CCTLD_OVERRIDES) CCTLD_OVERRIDES.getValue(country)
        else country.lowercase(Locale.ROOT)
    }
}
