package de.velveza.adaptkey.suggestion

// Outcome of a blacklist confirmation step; `request` is null when there is nothing to confirm.
data class BlacklistConfirmationResult(
    val outcome: BlacklistConfirmationOutcome,
    val request: BlacklistConfirmationRequest?,
)
