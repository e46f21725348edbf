package de.velveza.adaptkey.dictionary

/**
 * Vorgemerkter Blacklist-Eintrag: ein Wort mit dem Zeitpunkt seiner Erfassung.
 */
data class PendingBlacklistEntry(
    val word: String,
    val timestampMillis: Long,
)
