package de.velveza.adaptkey.suggestion

/** What a word's pending-blacklist mark leads to when the word is typed again. */
enum class BlacklistConfirmationOutcome {
    /** The word carries no mark. */
    NONE,

    /** The user is asked to confirm the blacklisting. */
    ASK,

    /** The mark is older than the expiry and is dropped. */
    EXPIRED,
}
