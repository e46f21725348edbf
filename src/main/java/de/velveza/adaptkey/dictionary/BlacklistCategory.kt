package de.velveza.adaptkey.dictionary

/**
 * Why a word is blacklisted. The user's own entries are [USER]; the others mark the entries the
 * app seeds itself, which the blacklist screen lists only with "show bundled".
 */
enum class BlacklistCategory {
    USER,

    /** A bundled word that is too easily confused with a more common one. */
    CONFUSABLE,

    /** A bundled word that must never be suggested. */
    OFFENSIVE,
}
