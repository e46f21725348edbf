package de.velveza.adaptkey.suggestion

import de.velveza.adaptkey.dictionary.BlacklistOrigin

// A word awaiting blacklist confirmation, its `origin`, and whether confirming it clears the pending mark.
data class BlacklistConfirmationRequest(
    val word: String,
    val origin: BlacklistOrigin,
    val clearsPendingMark: Boolean,
)
