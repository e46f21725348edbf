package de.velveza.adaptkey.dictionary

/** A single blacklisted word with its category and where it came from. */
internal data class BlacklistEntry(
    val word: String,
    val category: BlacklistCategory,
    val origin: BlacklistOrigin,
    val addedAtMillis: Long,
)
